/*
 * Supplies ListView rows for nearby mosques from a list of string maps holding "name", "lieu" and
 * a "distance" in meters. Rows are inflated once and reuse their cached TextViews through a MyTag
 * tag. Each row shows the two titles, reshaped when they contain Arabic letters, and a rounded
 * distance that switches from meters to kilometers at 1000.
 */
package azan.prayer.times.palestine.nearbymosque;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import azan.prayer.times.palestine.R;
import azan.prayer.times.palestine.utils.Prefs;
import azan.prayer.times.palestine.utils.arabic.ArabicUtilities;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MosqueesAdapter extends BaseAdapter
{
    DecimalFormat df = new DecimalFormat("0.0");
    ArrayList<Map<String, String>> listitem;
    LayoutInflater inflater;
    MyTag holder = null;

    public MosqueesAdapter(Context applicationContext, ArrayList<Map<String, String>> mosqueesArraylist)
    {
        this.inflater = LayoutInflater.from(applicationContext);
        this.listitem = mosqueesArraylist;
    }

    @Override
    public int getCount()
    {
        return listitem.size();
    }

    @Override
    public Object getItem(int position)
    {
        return listitem.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new MyTag();

            convertView = inflater.inflate(R.layout.item_mosquees, null);
            holder.titre1 = (TextView) convertView.findViewById(R.id.tv_mosquee_titre1);
            holder.titre2 = (TextView) convertView.findViewById(R.id.tv_mosquee_titre2);
            holder.distance = (TextView) convertView.findViewById(R.id.tv_mosquee_radius);

            convertView.setTag(holder);
        } else {
            holder = (MyTag) convertView.getTag();
        }

        String titre1 = "";
        String titre2 = "";
        double dist = 0d;
        // A position outside the list leaves empty titles and a zero distance, which displays as
        // "~0 m". Inside the range, "distance" must hold a parsable number, since Double.valueOf
        // throws on null or malformed text.
        if (position >= 0 && position < listitem.size()) {
            HashMap<String, String> item = (HashMap<String, String>) listitem.get(position);
            titre1 = item.get("name");
            titre2 = item.get("lieu");
            String distance = item.get("distance");
            dist = Double.valueOf(distance);
        }
        // hasArabicLetters decides for each title separately, so a row can mix a reshaped name
        // with a plain address.
        if (ArabicUtilities.hasArabicLetters(titre1)) {
            holder.titre1.setText(ArabicUtilities.reshapeSentence(titre1));
        } else {
            holder.titre1.setText(titre1);
        }

        if (ArabicUtilities.hasArabicLetters(titre2)) {
            holder.titre2.setText(ArabicUtilities.reshapeSentence(titre2));
        } else {
            holder.titre2.setText(titre2);
        }




        // Example: 850 shows "~850 m", while 1234 shows "~1.23 km", since 1234 / 1000 = 1.234
        // rounds to two decimals.
        if (dist < 1000) {
            // The locale comes from the number-locale preference, so the digits and the decimal
            // separator follow that setting rather than the device default.
            String dis = String.format( new Locale(Prefs.getPrefStringId(R.string.local_number_key)),"%.0f", dist); // distance in meters
            holder.distance.setText("~" + dis + " m");
        } else {
            String dis = String.format( new Locale(Prefs.getPrefStringId(R.string.local_number_key)),"%.2f", (dist / 1000)); // distance in kilometers
            holder.distance.setText("~" + dis + " km");
        }

        return convertView;
    }



    private class MyTag {
        TextView titre1, titre2, distance;
    }
}

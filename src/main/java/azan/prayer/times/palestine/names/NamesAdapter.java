/*
 * Supplies ListView rows from a list of string maps, one map per name. Each row's layout is
 * inflated once, and its TextViews are cached in a MyTag stored as the view's tag, so recycled
 * rows skip the findViewById lookups. The language preference is read once in the constructor and
 * decides which description key every row shows.
 */
package azan.prayer.times.palestine.names;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import azan.prayer.times.palestine.R;
import azan.prayer.times.palestine.utils.Prefs;
import azan.prayer.times.palestine.utils.arabic.ArabicUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NamesAdapter extends BaseAdapter
{
    LayoutInflater inflater;
    ArrayList<Map<String, String>> listitem;
    MyTag holder = null;
    /**
     * Read from the "perf_lang" preference in the constructor only, so a language change takes
     * effect only in a newly built adapter.
     */
    String lang = "en";

    public NamesAdapter(Context context, ArrayList<Map<String, String>> names)
    {
        this.inflater = LayoutInflater.from(context);
        this.listitem = names;
        this.lang = Prefs.getPrefString("perf_lang");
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
        // The position doubles as the id, so ids follow list order rather than row content.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            holder = new MyTag();
            convertView = inflater.inflate(R.layout.item_names_of_allah, null);
            holder.name_ar = (TextView) convertView.findViewById(R.id.name_ar);
            holder.name_eng = (TextView) convertView.findViewById(R.id.name_en);

            holder.meaning = (TextView) convertView.findViewById(R.id.meaning);
            holder.desc = (TextView) convertView.findViewById(R.id.desc);

            convertView.setTag(holder);
        } else
        {
            holder = (MyTag) convertView.getTag();

        }

        // Elements must be HashMap instances, because any other Map implementation fails this cast
        // with a ClassCastException.
        HashMap<String, String> item = (HashMap<String, String>) listitem.get(position);

        ArabicUtilities.setTextArabicAdikr(convertView.getContext(), holder.name_ar, item.get("name_ar"));

        holder.name_eng.setText(item.get("name_en"));

        holder.meaning.setText(item.get("meaning_en"));


        // This is a substring match, so any value containing "fr" picks the "desc_fr" text, and
        // every other value, including the default "en", falls back to "desc_en".
        if (lang.contains("fr"))
            holder.desc.setText(item.get("desc_fr"));
        else
            holder.desc.setText(item.get("desc_en"));


        return convertView;
    }

    private class MyTag
    {
        TextView name_ar, name_eng, meaning,
                desc;
        TextView desc_fr;
    }
}

/*
 * Shows a list of rows in a ListView whose view is inflated once and cached in rootView, so later
 * onCreateView calls return the same view without loading again. Each row request also resizes the
 * host activity's viewPager to the list's measured size. onDestroyView detaches the cached view
 * from its parent so the next onCreateView can attach it to a new container.
 */
package com.obbevik.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obbevik.R;
import com.valderio.consult.adapter.TedoBaseAdapter;

import java.util.ArrayList;

public class AttentionFragment extends Fragment {
    /**
     * Inflated on the first onCreateView and kept across view destruction, so the layout and
     * adapter are built once per fragment instance.
     */
    private View rootView;
    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frgment_follow, null);
            listView = (ListView) rootView.findViewById(R.id.listView);

            // loadData passes getActivity() to the adapter and reads the activity's viewPager, so
            // it only runs while the fragment is attached.
            if (getActivity() != null) {
                loadData();
            }
        }
        return rootView;
    }


    private void loadData() {
        ArrayList<String> strList = new ArrayList<>();
        strList.add("哈哈");
        strList.add("哈哈");
        strList.add("哈哈");
        strList.add("哈哈");
        strList.add("哈哈");
        strList.add("哈哈");
        strList.add("哈哈");
        strList.add("哈哈");
        strList.add("哈哈");
        strList.add("哈哈");

        // Rows never read the strings or the position: each call inflates a fresh item_follow
        // view.
        listView.setAdapter(new TedoBaseAdapter<String>(getActivity(), strList) {
            @Override
            public View getItemView(int position, View convertView, ViewGroup parent) {
                // Item requests resize the activity's viewPager to the list's measured size once the
                // list has been laid out, and only when that size has changed.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(listView.getMeasuredWidth(), listView.getMeasuredHeight());
                View viewPager = getActivity().findViewById(R.id.viewPager);
                ViewGroup.LayoutParams current = viewPager.getLayoutParams();
                // A zero width or height means the list has not been measured yet, so the resize
                // waits for a later row.
                if (layoutParams.width > 0 && layoutParams.height > 0 && (current == null
                        || current.width != layoutParams.width || current.height != layoutParams.height)) {
                    viewPager.setLayoutParams(layoutParams);
                }
                return mInflate.inflate(R.layout.item_follow, null);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A view that still has a parent cannot be added to another one, so the cached view is
        // removed here before the next onCreateView returns it.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        parent.removeView(rootView);
    }

}

/*
 * Lists certified ECStore records from the cloud backend in pinyin order, with a side letter bar
 * that jumps to a letter and a search box that filters by name. onCreateView builds the views and
 * listeners once, but reads the activity's index extra and runs a loader on every call: 0 fetches
 * storeType 1 and 1 fetches storeType 2. Each loader rebuilds sourceDateList and creates the
 * SortAdapter inside its background query callback. filterData and the side bar both go through
 * that adapter, so they do nothing until a query has returned stores.
 */
package com.obbevik.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.obbevik.R;
import com.obbevik.adapter.SortAdapter;
import com.valderio.consult.model.StoreModel;
import com.valderio.consult.utils.CharacterParser;
import com.valderio.consult.utils.PinyinComparator;
import com.valderio.consult.view.ClearEditText;
import com.valderio.consult.view.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BrandsFragment extends Fragment {

    private ListView sortList;
    private ClearEditText mClearEditText;
    private TextView dialog;
    private SortAdapter adapter;
    private SideBar sideBar;
    private CharacterParser characterParser;
    /**
     * Full unfiltered list from the last query; filterData always filters from it, so clearing the
     * search box brings every store back.
     */
    private List<StoreModel> sourceDateList;
    private PinyinComparator pinyinComparator;
    private View rootView;
    /**
     * Chooses the storeType to load; any value other than 0 or 1 loads nothing.
     */
    private int index;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only view lookup and listener setup are guarded; the helpers and loaders below run on
        // every onCreateView, so returning to this fragment queries the backend again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_brand, null);
            sortList = (ListView) rootView.findViewById(R.id.lv_local);
            dialog = (TextView) rootView.findViewById(R.id.dialog);
            sideBar = (SideBar) rootView.findViewById(R.id.sideBar);
            sideBar.setTextView(dialog);
            mClearEditText = (ClearEditText) rootView
                    .findViewById(R.id.filter_edit);
            mClearEditText.addTextChangedListener(new TextWatcher() {
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                    // Filtering runs on every text change, including the change that empties the
                    // box.
                    if (s != null) {
                        filterData(s.toString());
                    }
                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }

                public void afterTextChanged(Editable s) {
                }
            });
            sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
                public void onTouchingLetterChanged(String s) {
                    if (adapter != null) {
                        // The side bar gives a letter string; its first char is looked up, and -1
                        // means no row has that letter, so the list stays where it is.
                        int position = adapter.getPositionForSection(s.charAt(0));
                        if (position != -1) {
                            sortList.setSelection(position);
                        }
                    }
                }
            });
        }
        // Both helpers must exist before the loaders' callbacks run, since those callbacks build
        // sort letters and sort with them.
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();

        getActivity().getIntent().getExtras().getInt("strShop");
        index = getActivity().getIntent().getExtras().getInt("index");
        if (index == 0) {
            filledData();
        } else if (index == 1) {
            filledData_Shop();
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ViewGroup parent = (ViewGroup) rootView.getParent();
        parent.removeView(rootView);
    }

    private void filledData() {
        sourceDateList = new ArrayList<>();
        // Only certified stores of storeType 1 are fetched; filledData_Shop differs only in asking
        // for storeType 2.
        AVQuery<AVObject> storeQuery = AVQuery.getQuery("ECStore");
        storeQuery.whereEqualTo("isCertificated", true);
        storeQuery.whereEqualTo("storeType", 1);
        storeQuery.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> avObjects, AVException e) {
                // A failed or empty query shows no message and creates no new adapter.
                if (e == null) {
                    if (avObjects != null && avObjects.size() > 0) {
                        for (AVObject av : avObjects
                                ) {
                            StoreModel model = new StoreModel();
                            model.setName(av.getString("name"));
                            // logo is optional; a store without one keeps no image path.
                            if (av.getAVFile("logo") != null) {
                                model.setImagePath(av.getAVFile("logo").getUrl());
                            }
                            model.setStoreId(av.getObjectId());
                            String pinyin = characterParser.getSelling(av.getString("name"));
                            // The sort letter is the first pinyin character in upper case, e.g.
                            // "beijing" gives "B". Anything outside A-Z, such as a digit, goes
                            // under "#". A name with empty pinyin also goes under "#".
                            String sortString = TextUtils.isEmpty(pinyin) ? "#" : pinyin.substring(0, 1).toUpperCase();
                            if (sortString.matches("[A-Z]")) {
                                model.setSortLetters(sortString.toUpperCase());
                            } else {
                                model.setSortLetters("#");
                            }
                            sourceDateList.add(model);


                        }
                        // Sorting happens before the adapter is built, so the first rows shown are
                        // already in pinyin order.
                        Collections.sort(sourceDateList, pinyinComparator);
                        adapter = new SortAdapter(getActivity(), sourceDateList);
                        sortList.setAdapter(adapter);
                    }

                }
            }
        });

    }

    private void filledData_Shop() {
        sourceDateList = new ArrayList<>();
        AVQuery<AVObject> shopQuery = AVQuery.getQuery("ECStore");
        shopQuery.whereEqualTo("isCertificated", true);
        shopQuery.whereEqualTo("storeType", 2);
        shopQuery.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> avObjects, AVException e) {
                if (e == null) {
                    if (avObjects != null && avObjects.size() > 0) {
                        for (AVObject av : avObjects
                                ) {
                            StoreModel model = new StoreModel();
                            model.setName(av.getString("name"));
                            if (av.getAVFile("logo") != null) {
                                model.setImagePath(av.getAVFile("logo").getUrl());
                            }
                            model.setStoreId(av.getObjectId());
                            String pinyin = characterParser.getSelling(av.getString("name"));
                            // Same first-letter rule as in filledData: non-letters and empty
                            // pinyin go under "#".
                            String sortString = TextUtils.isEmpty(pinyin) ? "#" : pinyin.substring(0, 1).toUpperCase();
                            if (sortString.matches("[A-Z]")) {
                                model.setSortLetters(sortString.toUpperCase());
                            } else {
                                model.setSortLetters("#");
                            }
                            sourceDateList.add(model);


                        }
                        Collections.sort(sourceDateList, pinyinComparator);
                        adapter = new SortAdapter(getActivity(), sourceDateList);
                        sortList.setAdapter(adapter);

                    }

                }
            }
        });

    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     *
     * @param filterStr
     */
    private void filterData(String filterStr) {
        // A store matches when its name contains the input ignoring case, or its full pinyin
        // starts with it; for example, input "bei" matches a name whose pinyin is "beijing" even
        // though the name holds no Latin letters.
        List<StoreModel> filterDateList = new ArrayList<>();

        if (TextUtils.isEmpty(filterStr)) {
            // Empty input uses sourceDateList itself, not a copy, so the sort below also reorders
            // the source list.
            filterDateList = sourceDateList;
        } else {
            filterDateList.clear();
            for (StoreModel sortModel : sourceDateList) {
                String name = sortModel.getName();
                if (name.toUpperCase().indexOf(
                        filterStr.toString().toUpperCase()) != -1
                        || characterParser.getSelling(name).toUpperCase()
                        .startsWith(filterStr.toString().toUpperCase())) {
                    filterDateList.add(sortModel);
                }
            }
        }

        // 根据a-z进行排序
        if (sourceDateList != null && sourceDateList.size() > 0) {
            // sourceDateList only holds stores after a query callback has also created adapter, so
            // this check keeps typing before the first load from touching the adapter.
            Collections.sort(filterDateList, pinyinComparator);
            adapter.updateListView(filterDateList);
        }

    }


    @Override
    public void onPause() {
        super.onPause();
        // Ends the analytics page that onResume starts, under the same page name that
        // ConsultFragment also uses.
        AVAnalytics.onFragmentEnd("my-list-fragment");

    }

    @Override
    public void onResume() {
        super.onResume();
        AVAnalytics.onFragmentStart("my-list-fragment");

    }

}

/*
 * Drawer fragment with two modes, chosen in onCreateView by whether setFormulaData was called
 * first. Menu mode has two buttons that report to MenuListener. List mode asks DataManager for
 * type 3 results, fills formulaList in onResult on the main thread, and reports row clicks to
 * SideListener. showSummary and onResult both call markShownFormula, so the right row is marked
 * whichever of them comes first. Every click closes the drawer if one was set.
 */
package com.kk.formula.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.formula.R;
import com.kk.formula.data.model.chapter.ChapterParams;
import com.kk.formula.data.DataManager;
import com.kk.formula.data.callback.ResultListener;
import com.kk.formula.data.model.formula.FormulaPage;
import com.kk.formula.util.DebugGuard;

import java.util.ArrayList;
import java.util.List;

/**
 * The drawer of both screens. Without formula data it is the main menu; with formula data it
 * lists the current chapter's formulas.
 */
public class SideMenuFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, ResultListener {

    private DrawerLayout drawerLayout;
    /**
     * Has to be set before the view is created for list mode to be chosen; selectItem reads its
     * subject id, so calling it while this is null throws NullPointerException.
     */
    private ChapterParams formulaData;
    private MenuListener menuListener;
    private SideListener sideListener;

    private ListView formulaListView;
    private FormulaListAdapter adapter;
    /**
     * Shared with FormulaListAdapter, which has no list of its own; it is changed only in
     * onResult, on the main thread.
     */
    private ArrayList<FormulaPage> formulaList = new ArrayList<FormulaPage>();
    /**
     * Id of the formula shown in the content fragment, marked in the list.
     */
    private int shownFormulaId;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity may implement either interface or both; each one it implements is kept.
        if (activity instanceof MenuListener) {
            menuListener = (MenuListener) activity;
        }
        if (activity instanceof SideListener) {
            sideListener = (SideListener) activity;
        }
        // An activity with neither interface could receive no clicks, and this is passed to
        // DebugGuard.failIfDebuggable.
        if (menuListener == null && sideListener == null) {
            DebugGuard.failIfDebuggable();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null formulaData gives the menu layout; a set one gives the formula list.
        if (formulaData == null) {
            View view = inflater.inflate(R.layout.fragment_side_bar, container, false);
            view.findViewById(R.id.side_main_btn).setOnClickListener(this);
            view.findViewById(R.id.side_setting_btn).setOnClickListener(this);
            return view;
        }
        View view = inflater.inflate(R.layout.fragment_formula_detail_side, container, false);
        formulaListView = (ListView) view.findViewById(R.id.lsw);
        adapter = new FormulaListAdapter();
        formulaListView.setAdapter(adapter);
        formulaListView.setOnItemClickListener(this);
        // Loads the params' own chapter; the list stays empty until onResult delivers it.
        selectItem(formulaData.getChapterId());
        return view;
    }

    public void setDrawerLayout(DrawerLayout layout) {
        drawerLayout = layout;
    }

    public void setFormulaData(ChapterParams data) {
        formulaData = data;
    }

    /**
     * Loads the formula list of this chapter of the params' subject.
     */
    public void selectItem(int chapterId) {
        // Type 3 tags the result so onResult can recognize it; 65535L is passed as the query's row
        // limit.
        DataManager.getInstance().request(3, formulaData.getSubjectId(), chapterId, 65535L, this);
    }

    /**
     * Marks the row of this formula as the one shown.
     */
    public void showSummary(int formulaId) {
        shownFormulaId = formulaId;
        markShownFormula();
    }

    private void markShownFormula() {
        // Before the list view exists only shownFormulaId is kept; onResult marks the row once
        // data arrives.
        if (formulaListView == null) {
            return;
        }
        // Checks the first row whose id matches, e.g. ids [10, 11, 12] with shownFormulaId 11
        // checks row 1.
        for (int i = 0; i < formulaList.size(); i++) {
            if (formulaList.get(i).id == shownFormulaId) {
                formulaListView.setItemChecked(i, true);
                return;
            }
        }
        // A new chapter starts at its first formula.
        if (!formulaList.isEmpty()) {
            formulaListView.setItemChecked(0, true);
        }
    }

    @Override
    public void onResult(int type, Object result) {
        if (type == 3) {
            // A failed query gives null and leaves the current list untouched; isAdded drops
            // results that arrive after the fragment has been detached.
            if (result != null && isAdded()) {
                formulaList.clear();
                // Type 3 results come from queryFormulaPages, which returns a List of FormulaPage,
                // so the unchecked cast holds.
                formulaList.addAll((List<FormulaPage>) result);
                adapter.notifyDataSetChanged();
                markShownFormula();
            }
        } else {
            // Any other type reaching this listener is handed to DebugGuard.failIfDebuggableCode.
            DebugGuard.failIfDebuggableCode(type);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.side_main_btn:
                if (menuListener != null) {
                    menuListener.onMenuSelected(1);
                }
                break;
            case R.id.side_setting_btn:
                if (menuListener != null) {
                    menuListener.onMenuSelected(2);
                }
                break;
        }
        // Runs after every click, including ids not handled by the switch.
        closeDrawer();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (sideListener != null) {
            // The position indexes formulaList directly because adapter rows follow its order one
            // to one.
            sideListener.onContentItemSelected(formulaList.get(position).id);
        }
        closeDrawer();
    }

    private void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawers();
        }
    }

    /**
     * Reads formulaList directly, so notifyDataSetChanged has to follow every change to that list.
     */
    private class FormulaListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return formulaList.size();
        }

        @Override
        public Object getItem(int position) {
            return formulaList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Returns the formula id, so the id argument of onItemClick equals the formula id as
            // well.
            return formulaList.get(position).id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused; only the title text is rebound for each position.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_formula_detail_list, parent, false);
            }
            TextView nameText = (TextView) convertView.findViewById(R.id.item_formula_name);
            nameText.setText(formulaList.get(position).title);
            return convertView;
        }
    }

    /**
     * Implemented by MainActivity: menu 1 is the formula screen, menu 2 the settings.
     */
    public interface MenuListener {
        void onMenuSelected(int menuId);
    }

    /**
     * Implemented by FormulaDetailActivity to jump to the formula with this id.
     */
    public interface SideListener {
        void onContentItemSelected(int formulaId);
    }
}

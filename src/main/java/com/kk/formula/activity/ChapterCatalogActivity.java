/*
 * Lists the formula chapters of one school level and subject in an expandable list, with one
 * header per named group. Given positive summary and subject ids from the intent, it asks
 * DataManager for task 2. onResult adds a header for each item that has a group name and starts
 * one ChaptersLoadTask per header. Each task queries ChapterDao off the main thread and stores its
 * result in that header's slot of chapterLists. The adapter reads groupNames and chapterLists, so
 * a group shows no children until its task returns a non-empty list. Tapping a child opens
 * FormulaDetailActivity, and a local back-to-home broadcast closes the screen.
 */
package com.kk.formula.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.formula.R;
import com.kk.formula.data.DataManager;
import com.kk.formula.data.callback.ResultListener;
import com.kk.formula.data.model.chapter.FormulaItem;
import com.kk.formula.db.dao.ChapterDao;
import com.kk.formula.stats.ErrorLogger;
import com.kk.formula.util.DebugGuard;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ChapterCatalogActivity extends BaseActivity implements View.OnClickListener, ResultListener{
    private final static String TAG = "ChapterDetailActivity";

    private TextView subjectNameText;

    private ExpandableListView chapterList;
    private ChapterAdapter adapter;

    private BackReceiver backReceiver;

    /**
     * Header texts in the order onResult met them; index i here is also the group position used by
     * the adapter and the child-click listener.
     */
    private ArrayList<String> groupNames = new ArrayList<>();
    /**
     * Slot i belongs to group i of groupNames. It stays null until that group's load task delivers
     * a non-empty list.
     */
    private LinkedList<List<FormulaItem>> chapterLists = new LinkedList<>();

    /**
     * Both come from the intent extras and must be positive, or onCreate finishes at once.
     * summaryId 2 or 3 and subjectId 1 to 3 select the title and the resume event.
     */
    private int summaryId;
    private int subjectId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_chapter_catalog);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        summaryId = getIntent().getIntExtra("param_summary_id", 0);
        subjectId = getIntent().getIntExtra("param_subject_id", 0);
        // The receiver is registered only on this branch, which is why unregisterBackReceiver
        // checks for null when an invalid launch is destroyed.
        if(summaryId > 0 && subjectId > 0){
            registerBackReceiver();
            initViews();
            loadChapters();
        }else{
            DebugGuard.failIfDebuggable();
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the six pairs below log an event. For example, summaryId 3 with subjectId 1 logs
        // main_senior_math_resume; any other pair logs nothing beyond the base resume events.
        if (summaryId == 2) {
            if (subjectId == 1) {
                ErrorLogger.trackEvent(this, "main_junior_math_resume");
            } else if (subjectId == 2) {
                ErrorLogger.trackEvent(this, "main_junior_physical_resume");
            } else if (subjectId == 3) {
                ErrorLogger.trackEvent(this, "main_junior_chemistry_resume");
            }
        }
        else if (summaryId == 3) {
            if (subjectId == 1) {
                ErrorLogger.trackEvent(this, "main_senior_math_resume");
            } else if (subjectId == 2) {
                ErrorLogger.trackEvent(this, "main_senior_physical_resume");
            } else if (subjectId == 3) {
                ErrorLogger.trackEvent(this, "main_senior_chemistry_resume");
            }
        }
    }

    @SuppressLint("NewApi")
    private void initViews(){
        findViewById(R.id.back_btn).setOnClickListener(this);
        subjectNameText = (TextView) findViewById(R.id.subject_name_text);
        // The title joins the level text and the subject text. For example, summaryId 2 and
        // subjectId 2 give junior_text followed by physical_text; an unknown id adds nothing.
        StringBuilder titleSb = new StringBuilder();
        if(summaryId == 2){
            titleSb.append(getString(R.string.junior_text));
        }else if(summaryId == 3){
            titleSb.append(getString(R.string.senior_text));
        }
        if(subjectId == 1){
            titleSb.append(getString(R.string.math_text));
        }else if(subjectId == 2){
            titleSb.append(getString(R.string.physical_text));
        }else if(subjectId == 3){
            titleSb.append(getString(R.string.chemistry_text));
        }
        subjectNameText.setText(titleSb);

        chapterList = (ExpandableListView) findViewById(R.id.chapter_list);
        chapterList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                //如果 return true，则系统不展开
                return false;
            }
        });

        chapterList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
            }
        });

        chapterList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
            }
        });

        chapterList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
                String groupName = groupNames.get(groupPosition);
                // The tapped group's list travels to the detail screen through this static field
                // rather than through the intent extras, so it has to be set before
                // openFormulaDetail starts that screen.
                FormulaDetailContentFragment.formulas = chapterLists.get(groupPosition);
                FormulaItem item = chapterLists.get(groupPosition).get(childPosition);

                // The group name goes into the grade-name extra, and the item's id becomes the
                // chapter id, which FormulaDetailActivity requires to be positive.
                openFormulaDetail(groupName, subjectId, item.name, item.id);
                return true;
            }
        });
        // The adapter starts with empty lists; onResult and each load task call
        // notifyDataSetChanged on it as data arrives.
        adapter = new ChapterAdapter();
        chapterList.setAdapter(adapter);
    }

    private void collapseAll(){
        int count = chapterList.getCount();
        for(int i = 0; i < count; i++){
            if(chapterList.isGroupExpanded(i)){
                chapterList.collapseGroup(i);
            }
        }
    }

    private void expandAll(){
        int count = chapterList.getCount();
        for(int i = 0; i < count; i++){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
                chapterList.expandGroup(i, true);
            }else{
                chapterList.expandGroup(i);
            }
        }
    }

    private void loadChapters(){
        // Task id 2 must match the case in onResult, which receives the reply through
        // ResultListener.
        DataManager.getInstance().request(2, summaryId, subjectId, this);
    }


    @Override
    public void onResult(int taskId, Object result) {
        switch (taskId){
            case 2:{
                // Task 2 is expected to deliver a List of FormulaItem. A null or empty list only
                // shows a toast, and no groups are built.
                List<FormulaItem> chapters = (List<FormulaItem>)result;
                if(chapters == null || chapters.isEmpty()){
                    Toast.makeText(this, R.string.chapter_result_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Nothing is built when the activity is already finishing, so no load tasks start
                // for a screen that is closing.
                if(!isFinishing()) {
                    // reserve one slot per group; each slot is filled by its own load task
                    for (int i = 0; i < chapters.size(); i++) {
                        chapterLists.add(null);
                    }
                    for (int i = 0; i < chapters.size(); i++) {
                        FormulaItem item = chapters.get(i);
                        // Items with no group name get no header and no load task. Each load
                        // task fills the slot at its group's position, so spare slots stay null.
                        if (!TextUtils.isEmpty(item.groupName)) {
                            groupNames.add(item.groupName);
                            // groupNames.size() - 1 is the index just assigned. For example, the
                            // third named item gets position 2, even if unnamed items came before
                            // it.
                            ChaptersLoadTask loadTask = new ChaptersLoadTask(groupNames.size() - 1);
                            // From API 12 on, executeOnExecutor with the thread pool lets the
                            // group queries run side by side instead of queuing on the default
                            // serial executor; older versions use plain execute.
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                                loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, item.groupName);
                            } else {
                                loadTask.execute(item.groupName);
                            }
                        }
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
            break;
            default:{
                // Any other task id is unexpected: the id is passed to
                // DebugGuard.failIfDebuggableCode and the result is otherwise ignored.
                DebugGuard.failIfDebuggableCode(taskId);
                return;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_btn:{
                finish();
            }
            break;
        }
    }

    private class GroupViewHolder{
        ImageView expandImage;
        TextView nameText;
    }
    private class ChildViewHolder{
        TextView nameText;
    }

    /**
     * Loads the children of one group; position is fixed when the task is created and names the
     * slot of chapterLists it fills.
     */
    private class ChaptersLoadTask extends AsyncTask<String, Integer, List<FormulaItem>> {
        private int position;
        public ChaptersLoadTask(int position){
            this.position = position;
        }
        @Override
        protected List<FormulaItem> doInBackground(String... params) {
            return queryChapters(params);
        }

        @Override
        protected void onPostExecute(List<FormulaItem> chapterItems) {
            // Runs on the main thread, so chapterLists and the adapter are changed here on the
            // same thread that reads them.
            onChaptersLoaded(chapterItems);
        }

        protected List<FormulaItem> queryChapters(String... params){
            String key = params[0];
            return ChapterDao.getInstance().queryFormulas(subjectId, key, 65535L);
        }

        protected void onChaptersLoaded(List<FormulaItem> result){
            super.onPostExecute(result);
            // A null or empty result leaves the slot null, so the group keeps showing zero
            // children.
            if (result == null || result.isEmpty()) {
                return;
            }
            chapterLists.set(position, result);
            if(adapter != null){
                adapter.notifyDataSetChanged();
            }
        }
    }


    private class ChapterAdapter extends BaseExpandableListAdapter{

        public String getGroupName(int groupPosition){
            return groupNames.get(groupPosition);
        }

        public FormulaItem getChapterItem(int groupPosition, int childPosition){
            // Only groupPosition is bounds-checked here; childPosition is expected to be below
            // getChildrenCount for that group.
            if(!chapterLists.isEmpty() && groupPosition < chapterLists.size()){
                return chapterLists.get(groupPosition).get(childPosition);
            }
            return null;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return getChapterItem(groupPosition, childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A group past the end of chapterLists, or one whose slot is still null, counts as
            // zero children; a group whose task is still running therefore shows an empty header.
            if(!chapterLists.isEmpty() && groupPosition < chapterLists.size()){
                List<FormulaItem> items = chapterLists.get(groupPosition);
                return items != null ? items.size() : 0;
            }else{
                return 0;
            }
        }






        @Override
        public Object getGroup(int groupPosition) {
            return getGroupName(groupPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions, and groupNames is only ever appended to, so a position
            // keeps naming the same group; this is what lets hasStableIds return true.
            return groupPosition;
        }

        @Override
        public int getGroupCount() {
            return groupNames.size();
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupViewHolder holder;
            // A recycled row brings its holder along as its tag, so findViewById runs only when a
            // row is first inflated.
            if(convertView == null){
                convertView = getLayoutInflater().inflate(R.layout.chapter_group_layout, parent, false);
                holder = new GroupViewHolder();
                holder.expandImage = (ImageView) convertView.findViewById(R.id.group_expand_img);
                holder.nameText = (TextView) convertView.findViewById(R.id.chapter_group_name);
                convertView.setTag(holder);
            }else{
                holder = (GroupViewHolder)convertView.getTag();
            }

            // The icon is set on every bind, because a recycled row may still show the state of
            // the group it held before.
            if(isExpanded){
                holder.expandImage.setBackgroundResource(R.drawable.item_group_expand);
            }else{
                holder.expandImage.setBackgroundResource(R.drawable.item_group_collapse);
            }

            String name = getGroupName(groupPosition);
            holder.nameText.setText(name);
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildViewHolder holder;
            if(convertView == null){
                convertView = getLayoutInflater().inflate(R.layout.chapter_item_layout, parent, false);
                holder = new ChildViewHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.chapter_item_name);
                convertView.setTag(holder);
            }else{
                holder = (ChildViewHolder)convertView.getTag();
            }
            FormulaItem item = getChapterItem(groupPosition, childPosition);
            holder.nameText.setText(item.name);
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * Registered through LocalBroadcastManager on the application context, so only broadcasts sent
     * inside this app with the back-to-home action reach the receiver.
     */
    private void registerBackReceiver(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.kk.formula.broadcast_back_to_home");
        backReceiver = new BackReceiver();
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        localBroadcastManager.registerReceiver(backReceiver, intentFilter);
    }

    private void unregisterBackReceiver(){
        if(backReceiver != null) {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
            localBroadcastManager.unregisterReceiver(backReceiver);
        }
    }

    private class BackReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // Every live instance of this screen closes when the back-to-home action arrives.
            if(intent.getAction().equals("com.kk.formula.broadcast_back_to_home")){
                finish();
            }
        }
    }

    /**
     * Each extra key here is read back under the same name by FormulaDetailActivity.onCreate.
     */
    private void openFormulaDetail(String gradeName, int subjectId, String chapterName, int chapterId){
        Intent detailIntent = new Intent(ChapterCatalogActivity.this, FormulaDetailActivity.class);
        detailIntent.putExtra("param_grade_name", gradeName);
        detailIntent.putExtra("param_summary_id", summaryId);
        detailIntent.putExtra("param_subject_id", subjectId);
        detailIntent.putExtra("param_chapter_name", chapterName);
        detailIntent.putExtra("param_chapter_id", chapterId);

        startActivity(detailIntent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; without it the local broadcast manager would
        // keep holding the receiver, and through it this activity.
        unregisterBackReceiver();
    }
}

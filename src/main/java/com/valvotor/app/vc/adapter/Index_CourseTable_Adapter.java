/*
 * Shows one row per ClassCourse_CourseTable_Bean: a week label plus two LinearLayouts holding one
 * child view per morning or afternoon subject. Rows are recycled through ViewHolder. The child
 * views inside each half-day layout are reused as well. addSubject rebinds existing children,
 * inflates extra ones when a day has more subjects than views, and hides the surplus when it has
 * fewer, so a layout's child count only grows. matchingData fills each child's ViewChildHolder,
 * turning the numeric subject into text with DataUtil.toSubjectStrByInt.
 */
package com.valvotor.app.vc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvotor.app.R;
import com.valvotor.app.common.util.DataUtil;
import com.valvotor.app.model.bean.ClassCourse_CourseTable_Bean;

import java.util.ArrayList;

public class Index_CourseTable_Adapter extends BaseAdapter {
    private String TAG = "Index_CourseTable_Adapter";
    private Context context;
    private ArrayList<ClassCourse_CourseTable_Bean> CourseTableList;
    public Index_CourseTable_Adapter(Context context,ArrayList<ClassCourse_CourseTable_Bean> CourseTableList){
        this.context =context;
        this.CourseTableList = CourseTableList;
    }

    @Override
    public int getCount() {
        return CourseTableList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the bean; code that needs the bean must index
        // CourseTableList.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewholder;
        ClassCourse_CourseTable_Bean coursetable = CourseTableList.get(position);
        if (convertView==null){
            viewholder = new ViewHolder();
            convertView= LayoutInflater.from(context).inflate(R.layout.lv_item_coursetable, null);
            viewholder.tv_week = (TextView) convertView.findViewById(R.id.tv_week);
            viewholder.ll_morning = (LinearLayout) convertView.findViewById(R.id.ll_morning);
            viewholder.ll_afternoon = (LinearLayout) convertView.findViewById(R.id.ll_afternoon);
            convertView.setTag(viewholder);
        }else {
            viewholder = (ViewHolder) convertView.getTag();
        }

        viewholder.tv_week.setText(coursetable.getWeek());
        // Both halves are rebound on every call because a recycled row may still hold children
        // from another day.
        addSubject(context,viewholder.ll_morning,coursetable.getMorningList());
        addSubject(context,viewholder.ll_afternoon,coursetable.getAfternoonList());
        return convertView;
    }

    /**
     * Rebinds children to subjectList in order; subjectList must not be null. Example: 3 children
     * and 5 subjects rebinds children 0 to 2, then inflates and appends two; 5 children and 2
     * subjects rebinds 0 and 1 and sets 2 to 4 to GONE.
     */
    private void addSubject(Context context, LinearLayout halfdayLinearLayout, ArrayList<ClassCourse_CourseTable_Bean.SubjectBean> subjectList) {
        int childAmount=halfdayLinearLayout.getChildCount();
        int subjectSize = subjectList.size();
        if (childAmount<subjectSize){
            for (int i =0;i<childAmount;i++) {
                // Expects every existing child to carry a ViewChildHolder tag, as the children
                // appended below do.
                ViewChildHolder viewchildholder = (ViewChildHolder) halfdayLinearLayout.getChildAt(i).getTag();
                // A child hidden by an earlier bind with fewer subjects is made visible again.
                showView(View.VISIBLE,halfdayLinearLayout.getChildAt(i));
                matchingData(viewchildholder, subjectList.get(i));
            }
            for (int j=childAmount;j<subjectSize;j++){
                ViewChildHolder viewchildholder = new ViewChildHolder();
                View view = LayoutInflater.from(context).inflate(R.layout.view_classcourse_coursetable, null,false);
                viewchildholder.tv_timeArea = (TextView) view.findViewById(R.id.tv_timeArea);
                viewchildholder.tv_subject = (TextView) view.findViewById(R.id.tv_subject);
                // The tag lets later binds find these TextViews without another lookup.
                view.setTag(viewchildholder);
                matchingData(viewchildholder, subjectList.get(j));
                halfdayLinearLayout.addView(view);
            }

        }else {
            for (int i =0;i<subjectSize;i++) {
                ViewChildHolder viewchildholder = (ViewChildHolder) halfdayLinearLayout.getChildAt(i).getTag();
                showView(View.VISIBLE,halfdayLinearLayout.getChildAt(i));
                matchingData(viewchildholder, subjectList.get(i));
            }
            // Surplus children are hidden rather than removed, so they can be reused when a later
            // day has more subjects.
            for (int j=subjectSize;j<childAmount;j++){
                showView(View.GONE,halfdayLinearLayout.getChildAt(j));
            }

        }
    }

    private void matchingData(ViewChildHolder viewchildholder, ClassCourse_CourseTable_Bean.SubjectBean subjectBean) {
        viewchildholder.tv_timeArea.setText(subjectBean.getTimeArea());
        viewchildholder.tv_subject.setText(DataUtil.toSubjectStrByInt(subjectBean.getSubject()));

    }

    private void showView(int visibility, View childView) {
      childView.setVisibility(visibility);
    }

    public static final class ViewHolder {
        TextView tv_week;
        LinearLayout ll_morning;
        LinearLayout ll_afternoon;
    }
    /**
     * Per-subject counterpart of ViewHolder, stored as the tag of each child in a half-day layout.
     */
    public static final class ViewChildHolder{
        TextView tv_timeArea;
        TextView tv_subject;
    }

}

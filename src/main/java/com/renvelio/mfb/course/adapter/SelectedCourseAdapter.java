/*
 * Lists selected courses, showing each course's title, tip text, lesson count and progress. Below
 * these is a horizontal row of its staff. For each course, binding merges the teacher list and the
 * optional assistant into one list of private Teacher entries. A fresh nested TeacherAdapter then
 * shows that list. A tap on a course card passes the course and its position to the item listener.
 */
package com.renvelio.mfb.course.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.renvelio.mfb.course.R;
import com.renvelio.mfb.course.bean.AssistantInfo;
import com.renvelio.mfb.course.bean.SelectedCourseBean;
import com.renvelio.mfb.course.bean.TeacherInfo;
import com.renvelio.mfb.course.listener.IOnItemClickListener;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 已办课程适配器
 */

public class SelectedCourseAdapter extends RecyclerView.Adapter<SelectedCourseAdapter.CourseViewHodler> {

    private Context mContext;
    private List<SelectedCourseBean> datas;
    private IOnItemClickListener<SelectedCourseBean> listener;

    public SelectedCourseAdapter(Context context) {
        this.mContext = context;
        datas = new ArrayList<>();
    }

    /**
     * A null list is ignored. Otherwise the contents are copied in and every row is redrawn.
     */
    public void refresh(List<SelectedCourseBean> courseBeans) {
        if (courseBeans != null) {
            datas.clear();
            datas.addAll(courseBeans);
            notifyDataSetChanged();
        }
    }


    public void setOnItemClickListener(IOnItemClickListener<SelectedCourseBean> listener) {
        this.listener = listener;
    }


    @Override
    public CourseViewHodler onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CourseViewHodler(View.inflate(mContext, R.layout.adapter_selected_course, null));
    }

    @Override
    public void onBindViewHolder(CourseViewHodler hodler, int position) {
        SelectedCourseBean selectedCourseBean = datas.get(position);
        hodler.titleTv.setText(selectedCourseBean.getTitle());
        hodler.classTimeTv.setText(selectedCourseBean.getTips());
        // The lesson count is put into the localized format string from resources.
        hodler.countTv.setText(String.format(mContext.getString(R.string.mycourse_select_course_count),selectedCourseBean.getLessons()));

        // Builds two colored spans, the finished count in orange and "/total" in dark grey; for
        // example overCount 3 and lessons 10 show "3/10" with the 3 highlighted.
        String str = "<font color='#FB4B09'>" + selectedCourseBean.getOverCount() + "</font><font color='#333333'>/" + selectedCourseBean.getLessons() + "</font>";
        hodler.courseProgressTv.setText(Html.fromHtml(str));

        // Teachers come first, in the order the course gives them, with role 0. The assistant, if
        // there is one, is added last with role 1. A course with neither shows an empty staff row.
        List<Teacher> teachers = new ArrayList<>();

        List<TeacherInfo> teacher = selectedCourseBean.getTeacher();
        if(teacher != null){
            for (int i = 0; i < teacher.size(); i++) {
                TeacherInfo teacherInfo = teacher.get(i);
                Teacher item = new Teacher();
                item.setId(teacherInfo.getId());
                item.setImg(teacherInfo.getHeadimg());
                item.setName(teacherInfo.getRealName());
                item.setRole(0);
                teachers.add(item);
            }
        }

        AssistantInfo assistantInfo = selectedCourseBean.getAssistantInfo();
        if(assistantInfo != null){
            Teacher assistant = new Teacher();
            assistant.setImg(assistantInfo.getImg());
            assistant.setId(assistantInfo.getId());
            assistant.setName(assistantInfo.getName());
            assistant.setRole(1);
            teachers.add(assistant);
        }


        // A tap goes only to the card layout. The staff row inside it has no click handling of its
        // own.
        hodler.linearLayout.setOnClickListener(view -> {
            if (listener != null)
                listener.onItemClick(selectedCourseBean, position);
        });
        // Every bind creates a new adapter and layout manager for the nested list, so nested items
        // are never carried over from an earlier bind of a recycled holder.
        TeacherAdapter teacherAdapter = new TeacherAdapter(mContext);
        hodler.recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        hodler.recyclerView.setAdapter(teacherAdapter);

        teacherAdapter.refresh(teachers);
    }


    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    public static class CourseViewHodler extends RecyclerView.ViewHolder {
        TextView titleTv;
        TextView classTimeTv;
        TextView countTv;
        LinearLayout linearLayout;
        RecyclerView recyclerView;
        TextView courseProgressTv;

        public CourseViewHodler(View itemView) {
            super(itemView);
            linearLayout = itemView.findViewById(R.id.ll_adapter_selected_course);
            titleTv = itemView.findViewById(R.id.tv_adapter_selected_course_title);
            classTimeTv = itemView.findViewById(R.id.tv_adapter_selected_course_tip);
            countTv = itemView.findViewById(R.id.tv_adapter_selected_course_count);
            recyclerView = itemView.findViewById(R.id.rv);
            courseProgressTv = itemView.findViewById(R.id.tv_adapter_selected_course_progress);
        }
    }

    /**
     * A display-only merge of teacher and assistant data. Only the name, image and role are read
     * when binding, and the id is stored but not read.
     */
    private static class Teacher {
        private int id;
        private String img;
        private String name;
        private int role;       //0老师 1助教

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getRole() {
            return role;
        }

        public void setRole(int role) {
            this.role = role;
        }
    }

    /**
     * An inner class, so it reads and writes the outer adapter's mContext instead of keeping a
     * context of its own.
     */
    private class TeacherAdapter extends RecyclerView.Adapter<TeacherAdapter.TeacherViewHodler> {

        private List<Teacher> teachers;

        public TeacherAdapter(Context context) {
            // This assigns the enclosing adapter's mContext field. Here it is always given the
            // same context the outer adapter already holds.
            mContext = context;
            teachers = new ArrayList<>();
        }

        public void refresh(List<Teacher> list) {
            if (list != null) {
                teachers.clear();
                teachers.addAll(list);
                notifyDataSetChanged();
            }
        }


        @Override
        public TeacherViewHodler onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TeacherViewHodler(View.inflate(mContext, R.layout.adapter_techer_info, null));
        }

        @Override
        public void onBindViewHolder(TeacherViewHodler hodler, int position) {
            Teacher teacher = teachers.get(position);

            hodler.nameTv.setText(teacher.getName());
            // Role 0 shows the teacher label. Any other value shows the assistant label.
            hodler.roleTv.setText(teacher.getRole() == 0 ? mContext.getString(R.string.mycourse_teacher) : mContext.getString(R.string.mycourse_assistant));

            RequestOptions options = new RequestOptions();
            // The default portrait is shown while the image loads and also when loading fails,
            // including when the image URL is null.
            options.placeholder(R.mipmap.ic_user_portrait_default)
                    .error(R.mipmap.ic_user_portrait_default);
            Glide.with(mContext).load(teacher.getImg()).apply(options).into(hodler.imageView);
        }

        @Override
        public int getItemCount() {
            return teachers == null ? 0 : teachers.size();
        }

        public class TeacherViewHodler extends RecyclerView.ViewHolder {

            RoundedImageView imageView;
            TextView nameTv;
            TextView roleTv;

            public TeacherViewHodler(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.riv_adapter_teacher);
                nameTv = itemView.findViewById(R.id.tv_adapter_teacher_name);
                roleTv = itemView.findViewById(R.id.tv_adapter_teacher_role);
            }
        }
    }
}

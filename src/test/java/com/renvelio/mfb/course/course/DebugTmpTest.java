package com.renvelio.mfb.course.course;

import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.renvelio.mfb.course.R;
import com.renvelio.mfb.course.ui.activity.MainActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import org.junit.Test;

public class DebugTmpTest extends CourseTestBase {
    @Test
    public void debug() {
        MainActivity main = launch(MainActivity.class, null);
        waitFor(() -> count(main, R.id.rv_mycourse_all_course) > 0);
        idle();
        View math = row(main, R.id.rv_mycourse_all_course, 0);
        RecyclerView rv = math.findViewById(R.id.rv);
        System.out.println("DBG nested count=" + rv.getAdapter().getItemCount() + " children=" + rv.getChildCount() + " w=" + rv.getWidth() + " h=" + rv.getHeight() + " row w=" + math.getWidth() + " h=" + math.getHeight() + " lr=" + rv.isLayoutRequested());
        RecyclerView outer = main.findViewById(R.id.rv_mycourse_all_course);
        System.out.println("DBG outer w=" + outer.getWidth() + " h=" + outer.getHeight() + " children=" + outer.getChildCount());
        SmartRefreshLayout srl = main.findViewById(R.id.srl_mycourse);
        System.out.println("DBG srl w=" + srl.getWidth() + " h=" + srl.getHeight() + " decor h=" + main.getWindow().getDecorView().getHeight());
        pull(srl);
        System.out.println("DBG refreshing=" + srl.isRefreshing() + " texts=" + texts(srl).subList(0, 3));
    }
}

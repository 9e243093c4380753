/*
 * Displays a PDF from a local file whose path arrives in the intent extra named "url". onCreate
 * relaxes the thread policy, wires the back button, then reads the path and loads the file into
 * PDFView. PDFView reports back through the load-complete and page-error callbacks, which are both
 * empty here.
 */
package com.renvelio.mfb.course.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.StrictMode;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.renvelio.mfb.course.R;
import com.renvelio.mfb.course.base.BaseActivity;

import java.io.File;

public class PdfViewActivity extends BaseActivity implements OnLoadCompleteListener, OnPageErrorListener {

    public static void startActivity(Context context, String url) {
        Intent intent = new Intent(context, PdfViewActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    private PDFView pdfView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pdf_view;
    }

    @Override
    protected void onCreate() {
        // permitAll turns off all StrictMode thread checks for the current thread, so disk or
        // network access on the main thread is not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        ininView();
        initData();
    }

    private void ininView() {
        findViewById(R.id.back).setOnClickListener(view -> finish());
        pdfView = findViewById(R.id.pdf_view);
    }

    private String url;

    private void initData() {
        if (getIntent() != null) {
            // displayFromFile uses this extra as a file path, not as a web address.
            url = getIntent().getStringExtra("url");
        }
        displayFromFile();

    }

    private void displayFromFile() {
        File file = new File(url);
        // Pages scroll vertically with swiping disabled and 10 units of spacing; any exception
        // from building or starting the load is only printed.
        try {
            pdfView.fromFile(file)
                    .enableSwipe(false) // allows to block changing pages using swipe
                    .enableAnnotationRendering(true) // render annotations (such as comments, colors or forms)
                    .onLoad(this)
                    .swipeHorizontal(false)
                    .scrollHandle(null)
                    .spacing(10)
                    .onPageError(this)
                    .load();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void destroy() {

    }

    @Override
    public void loadComplete(int nbPages) {

    }

    @Override
    public void onPageError(int page, Throwable t) {

    }
}

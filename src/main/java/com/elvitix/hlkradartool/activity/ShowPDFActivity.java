/*
 * Shows a PDF loaded from the URL in the intent extra "strFileUrl", titled with the extra
 * "strFileName". The viewer keeps two pages off screen and allows zooming up to ten times; the
 * back label closes the screen.
 */
package com.elvitix.hlkradartool.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvitix.hlkradartool.R;
import com.wdeo3601.pdfview.PDFView;

public class ShowPDFActivity extends BaseActivity {
    private final String TAG = "ShowPDFActivity";
    private LinearLayout parents;
    private PDFView pdfView;
    private TextView tvTitle;
    private TextView tvBack;
    private String strFileName = "";
    private String strFileUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_pdf_activity);
        strFileName = getIntent().getStringExtra("strFileName");
        strFileUrl = getIntent().getStringExtra("strFileUrl");
        parents=findViewById(R.id.parents) ;
         pdfView=findViewById(R.id.pdfView) ;
         tvTitle=findViewById(R.id.tvTitle);
         tvTitle.setText(strFileName);
        // Keeping pages beside the visible one ready makes page turns smoother, at the cost of
        // memory per extra page.
        pdfView.setOffscreenPageLimit(2);
        pdfView.isCanZoom(true);
        pdfView.setMaxScale(10f);
        pdfView.showPdfFromUrl(strFileUrl);
        tvBack=findViewById(R.id.tvBack);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


}

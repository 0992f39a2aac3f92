/*
 * Shows a local PDF full screen. onCreate reads the path, display name and share flag from the
 * launching intent's extras. initView then wires the back and share buttons and sets the title,
 * and openFile loads the document into the PDFView starting at page 0. The share button passes the
 * same path, with the PDF MIME type, to ShareFile.shareFile.
 */
package com.brideria.cloud.preview;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.brideria.cloud.R;
import com.github.barteksc.pdfviewer.PDFView;

import java.io.File;
import java.net.MalformedURLException;

public class PreviewPdfActivity extends AppCompatActivity implements View.OnClickListener {

    private String filePath;
    private String fileName;
    private PDFView pdfView;
    private Boolean isShare;
    private ShareFile mShareFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_pdf);
        Bundle bundle = getIntent().getExtras();
        filePath = bundle.getString("filePath");
        fileName = bundle.getString("fileName");
        // getBoolean returns false for a missing extra, so the share button then keeps its layout
        // visibility.
        isShare = bundle.getBoolean("isShare");


        // initView must run before openFile because openFile loads into the pdfView that initView
        // binds.
        initView();
        openFile();
    }

    private void initView() {
        pdfView = findViewById(R.id.pdf_container);
        ImageButton bt_back = findViewById(R.id.bt_back);
        ImageButton bt_share = findViewById(R.id.bt_share);
        TextView tx_title = findViewById(R.id.tx_title);

        bt_back.setOnClickListener(this);
        bt_share.setOnClickListener(this);
        tx_title.setText(fileName);
        if (isShare) bt_share.setVisibility(View.VISIBLE);

    }

    private void openFile() {
        File pdfFile = new File(filePath);

        try {
            // toURL declares MalformedURLException, which is why this block is wrapped in try; the
            // log only records the file's URI.
            Log.d("TAG", "PreviewPdfActivity onCreate: ".concat(" file:///android_asset/index.html?").concat(pdfFile.toURI().toURL().toString()));
            // Annotations are rendered, and pages are separated by a spacing of 10.
            pdfView
                    .fromFile(pdfFile)
                    .defaultPage(0)
                    .enableAnnotationRendering(true)
                    .spacing(10)
                    .load();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_back:
                finish();
                break;
            case R.id.bt_share:
                ShareFile.shareFile(filePath, this, ShareFile.PDF);
                break;
        }
    }
}

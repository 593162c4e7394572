/*
 * Shows a list of help documents fetched over HTTP and opens a chosen one in ShowPDFActivity. The
 * request starts in onCreate. Its success callback appends the returned entries to firmwareList
 * and hands that list to the adapter. A tap on an item passes the entry's file name and document
 * URL on to the viewer.
 */
package com.elvitix.hlkradartool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvitix.hlkradartool.R;
import com.elvitix.hlkradartool.adapter.PDFInfoListAdapter;
import com.elvitix.hlkradartool.http.HelperInfoBean;
import com.elvitix.hlkradartool.http.HttpVolume;

import java.util.ArrayList;

public class HelperInfoActivity extends BaseActivity {
    private TextView tvBack;
    private RecyclerView rvVersionInfo;
    //帮助文档列表数据
    private ArrayList<HelperInfoBean.ResultBean> firmwareList = new ArrayList<>();
    private PDFInfoListAdapter pdfInfoListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_helper_info);
        tvBack = findViewById(R.id.tvBack);
        rvVersionInfo = findViewById(R.id.rvVersionInfo);

        HttpVolume.getInstance().getHelperInfo(new HttpVolume.HttpHelperCallBack() {
            @Override
            public void onSuccess(int code, Object Obj) {
                HelperInfoBean helperInfoBean = (HelperInfoBean) Obj;
                // Entries are appended rather than replacing what is there, and the adapter was
                // built around this same list instance. onError does nothing, so on failure the
                // list stays empty.
                firmwareList.addAll(helperInfoBean.getResult());
                pdfInfoListAdapter.setData(firmwareList);
            }

            @Override
            public void onError(int Code, String strError) {
            }
        });

        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The adapter starts from firmwareList, which may still be empty at this point, and
        // reports taps through the listener below.
        pdfInfoListAdapter = new PDFInfoListAdapter(firmwareList, this, new PDFInfoListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(HelperInfoBean.ResultBean item) {
                String strAssetsNme = item.getFile_name();
                // Items with an empty file name do nothing when tapped.
                if (!strAssetsNme.equals("")) {
                    startActivity(new Intent(mContext, ShowPDFActivity.class).putExtra("strFileName", strAssetsNme)
                    .putExtra("strFileUrl",item.getShowDocumetUrl()));
                }

            }
        });
        // The list scrolls vertically in normal order.
        rvVersionInfo.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rvVersionInfo.setAdapter(pdfInfoListAdapter);
        rvVersionInfo.setItemAnimator(new DefaultItemAnimator());
    }
}

package com.prisario.gallery.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.CustomToolbarLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.image.ImageLoader;
import app.res.PlayerLayouts;
import app.res.StringIds;

/**
 * Shows what ScanActivity found: for the duplicate scan (type 2) each group of files with the same
 * content under a header with the file size and the number of copies; for the photo (1) and
 * general scans the found images. Each row shows the file's thumbnail and path.
 */
public class ScanResultActivity extends BaseActivity {
    /**
     * The result handed over by open(). A scan of a large gallery can find more than an Intent
     * may carry, so the list is passed in memory; it stays until the next open, so a re-created
     * screen shows it again.
     */
    private static List heldResult = new ArrayList();
    private int dataType;
    /** One row per file; headers[i] is the group header shown above row i, or null. */
    private final List<ImageEntity> rows = new ArrayList<>();
    private final List<String> headers = new ArrayList<>();

    public static void open(Activity activity, List result, int dataType) {
        heldResult = result == null ? new ArrayList() : result;
        Intent intent = new Intent(activity, ScanResultActivity.class);
        intent.putExtra("data_type", dataType);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return PlayerLayouts.activity_scan_result;
    }

    @Override
    protected boolean onInitData(Bundle savedInstanceState) {
        dataType = getIntent().getIntExtra("data_type", 0);
        for (Object item : heldResult) {
            if (item instanceof List) {
                List group = (List) item;
                for (int i = 0; i < group.size(); i++) {
                    ImageEntity entity = (ImageEntity) group.get(i);
                    rows.add(entity);
                    headers.add(i == 0 ? Formatter.formatFileSize(this, new File(entity.getPath()).length()) + " \u00d7 " + group.size() : null);
                }
            } else {
                rows.add((ImageEntity) item);
                headers.add(null);
            }
        }
        return super.onInitData(savedInstanceState);
    }

    @Override
    protected void onInitView(View rootView, Bundle savedInstanceState) {
        CustomToolbarLayout toolbarLayout = findViewById(PlayerLayouts.scan_result_toolbar);
        toolbarLayout.setTitle(this, dataType == 2 ? StringIds.scan_duplicates : (dataType == 1 ? StringIds.scan_photos : StringIds.scan));
        RecyclerView list = findViewById(PlayerLayouts.scan_result_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new ResultAdapter());
        findViewById(PlayerLayouts.scan_result_empty).setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private class ResultHolder extends RecyclerView.ViewHolder {
        private final TextView headerText;
        private final ImageView thumbView;
        private final TextView pathText;

        ResultHolder(View view) {
            super(view);
            headerText = view.findViewById(PlayerLayouts.scan_result_header);
            thumbView = view.findViewById(PlayerLayouts.scan_result_thumb);
            pathText = view.findViewById(PlayerLayouts.scan_result_path);
        }
    }

    private class ResultAdapter extends RecyclerView.Adapter<ResultHolder> {
        @Override
        public ResultHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ResultHolder(LayoutInflater.from(parent.getContext()).inflate(PlayerLayouts.item_scan_result, parent, false));
        }

        @Override
        public void onBindViewHolder(ResultHolder holder, int position) {
            ImageEntity entity = rows.get(position);
            String header = headers.get(position);
            holder.headerText.setVisibility(header == null ? View.GONE : View.VISIBLE);
            holder.headerText.setText(header);
            holder.pathText.setText(entity.getPath());
            ImageLoader.loadImage(ScanResultActivity.this, entity, holder.thumbView);
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }
    }
}

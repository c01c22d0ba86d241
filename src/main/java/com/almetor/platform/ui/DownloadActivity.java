/*
 * Lists the download manager's tasks, each with its file name and a status or percentage, and
 * redraws the list once a second. initialize sets the title bar, gets the shared DownloadManager,
 * attaches the adapter and starts the refresh loop. The adapter reads the manager's list live on
 * each call and keeps no copy. release removes the pending refresh when the screen is destroyed,
 * and both the back key and the title button close the screen with an animation.
 */
package com.almetor.platform.ui;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.almetor.platform.R;
import com.almetor.platform.download.DownloadInfo;
import com.almetor.platform.download.DownloadManager;
import com.almetor.platform.download.DownloadService;
import com.almetor.platform.ui.common.TitleView;
import com.master.mtutils.activity.annotation.ActivityFeature;
import com.master.mtutils.view.annotation.ViewInject;

/**
 * 下载列表: 显示下载管理器中每个任务的名称和进度, 每秒刷新
 */
@ActivityFeature(layout = R.layout.activity_download)
public class DownloadActivity extends MBaseActivity {

    @ViewInject(R.id.download_list)
    private ListView listView;
    @ViewInject(R.id.download_empty)
    private TextView emptyTxt;

    /**
     * Set in initialize; the adapter and refresh read it, so neither may run before initialize.
     */
    private DownloadManager downloadManager;
    /**
     * Created while the activity is built, normally on the UI thread, so refresh runs there and
     * may touch views.
     */
    private final Handler handler = new Handler();
    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            // Shows the empty hint whenever the manager has no tasks, rechecked on every tick as
            // tasks come and go.
            emptyTxt.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
            adapter.notifyDataSetChanged();
            // Reposts itself, so the loop runs until release removes it; without that the handler
            // would keep running and hold the activity after it closes.
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    public void initialize() {
        TitleView titleView = new TitleView(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animFinish();
            }
        });
        titleView.getTitleContentTV().setText("下载管理");
        downloadManager = DownloadService.getDownloadManager(context);
        listView.setAdapter(adapter);
        // Runs the first tick at once, which also schedules the next one a second later.
        refresh.run();
    }

    /**
     * Used by refresh although declared after it; this works because refresh first runs in
     * initialize, after construction is done.
     */
    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // Reads the live list each time, so the count matches the manager at the moment of
            // drawing.
            return downloadManager.getDownloadInfoList().size();
        }

        @Override
        public DownloadInfo getItem(int position) {
            return downloadManager.getDownloadInfoList().get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so ids are not stable across list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Reuses convertView when one is given; the platform two-line layout supplies
                // text1 and text2.
                convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
            }
            DownloadInfo info = getItem(position);
            long length = info.getFileLength();
            String progress;
            // Any state other than SUCCESS, FAILURE and WAITING shows a percentage.
            switch (info.getState()) {
                case SUCCESS:
                    progress = "下载完成";
                    break;
                case FAILURE:
                    progress = "下载失败";
                    break;
                case WAITING:
                    progress = "等待下载";
                    break;
                default:
                    // Example: progress 512 of length 2048 gives 512*100/2048 = 25%; multiplying
                    // first keeps integer division from rounding down to 0, and a length of 0 or
                    // less shows 0% without dividing.
                    progress = "下载中 " + (length > 0 ? info.getProgress() * 100 / length : 0) + "%";
                    break;
            }
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(info.getFileName());
            ((TextView) convertView.findViewById(android.R.id.text2)).setText(progress);
            return convertView;
        }
    };

    @Override
    public void onKeydown() {
        // The back key closes with the same animation as the title button.
        animFinish();
    }

    @Override
    public void release() {
        // Stops the once-a-second loop so no refresh runs on a destroyed screen.
        handler.removeCallbacks(refresh);
    }
}

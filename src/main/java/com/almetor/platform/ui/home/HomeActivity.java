/*
 * Hosts five tab fragments in one container and switches between them from a bottom row of five
 * buttons. initialize clears the image memory caches and starts a version check whose answer
 * arrives in onBusinessResponse. It then builds the fragments before wiring the buttons, because
 * the first click needs both ready. Every tab switch begins a fresh transaction that hides four
 * fragments and shows one, then repaints all five buttons. The static mFragments array is the
 * shared state: onActivityResult forwards every result to its fifth entry and may switch to the
 * fourth tab, and a back press finishes only when repeated within two seconds.
 */
package com.almetor.platform.ui.home;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import com.im.manager.MessageManager;
import com.almetor.platform.R;
import com.almetor.platform.database.trade.TradeDbDownload;
import com.almetor.platform.entity.VersionInfo;
import com.almetor.platform.framework.model.IBusinessResponseListener;
import com.almetor.platform.framework.model.VersionModel;
import com.almetor.platform.notify.NotifyManager;
import com.almetor.platform.ui.demand.DemandFragment;
import com.almetor.platform.ui.entityshop.EntityShopFragment;
import com.almetor.platform.ui.mine.MineFragment;
import com.almetor.platform.ui.provide.ProvideFragment;
import com.almetor.platform.ui.publish.PublishFragment;
import com.almetor.platform.ui.version.DownloadNewVersionActivity;
import com.almetor.platform.ui.version.VersionActivityManager;
import com.almetor.platform.util.S;
import com.almetor.platform.util.T;
import com.almetor.platform.widget.image.LoadImageUtil;
import com.master.mtutils.activity.BaseFragmentActivity;
import com.master.mtutils.activity.annotation.ActivityFeature;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.stat.StatService;

@ActivityFeature(layout = R.layout.activity_home)
public class HomeActivity extends BaseFragmentActivity implements View.OnClickListener, IBusinessResponseListener<VersionInfo> {
    /**
     * Buttons p_rb_1 to p_rb_5, matching indices 0 to 4 in click and the same slots of mFragments.
     */
    private Button rb01, rb02, rb03, rb04, rb05;
    private FragmentManager fragmentManager;
    /**
     * Filled by setFragmentIndicator in the order demand, provide, entity shop, mine, publish;
     * click, onClick and onActivityResult all depend on this order. Being static, it is replaced
     * whenever any instance runs setFragmentIndicator.
     */
    public static Fragment[] mFragments;
    /**
     * Reassigned on every tab switch, so it only ever holds the most recently begun transaction.
     */
    private FragmentTransaction fragmentTransaction;
    private AlertDialog versionDialog = null;
    private VersionModel versionModel;


    @Override
    public void initialize() {
        // 清除位图缓存
        ImageLoader.getInstance().clearMemoryCache();
        LoadImageUtil.getmInstance(this);
        LoadImageUtil.bm.clearMemoryCache();
        // The model reports back through onBusinessResponse because this activity registers itself
        // as the listener before checkVersion is called.
        versionModel = new VersionModel(this.context, null);
        versionModel.addBusinessResponseListener(this);
        versionModel.checkVersion();
        VersionActivityManager.getInstance().addActivity(this);
        NotifyManager.getInstance().setContext(context);
        // Order matters: setFragmentIndicator fills mFragments, and initradioGroup ends with
        // click(2), which hides and shows those entries and recolors the buttons it has just
        // looked up.
        setFragmentIndicator();
        initradioGroup();
        new TradeDbDownload().updateCheckDb(this);
    }


    /**
     * Looks up the five buttons, sets their labels, routes their taps to onClick, and selects the
     * starting tab.
     */
    private void initradioGroup() {
        rb01 = (Button) findViewById(R.id.p_rb_1);
        rb02 = (Button) findViewById(R.id.p_rb_2);
        rb03 = (Button) findViewById(R.id.p_rb_3);

        rb04 = (Button) findViewById(R.id.p_rb_4);
        rb05 = (Button) findViewById(R.id.p_rb_5);
        rb01.setText(R.string.demand);
        rb02.setText(R.string.provide);
        rb03.setText(R.string.entity);
        rb04.setText(R.string.mine);
        rb05.setText(R.string.publish);

        rb01.setOnClickListener(this);
        rb02.setOnClickListener(this);
        rb03.setOnClickListener(this);
        rb04.setOnClickListener(this);
        rb05.setOnClickListener(this);
        // The app opens on index 2, the entity shop tab, not on the first button.
        click(2);
    }



    @Override
    protected void onResume() {
        super.onResume();
        // Paired with StatService.onPause in onPause so the statistics service can measure time
        // spent on this screen.
        StatService.onResume(HomeActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(HomeActivity.this);
    }

    private void setFragmentIndicator() {
        fragmentManager = this.getSupportFragmentManager();
        // After a recreation the manager holds the restored fragments; they are removed first, so
        // the container holds only the five added below.
        Fragment restored;
        // findFragmentById returns the fragment most recently added to the container.
        // executePendingTransactions applies each removal at once, so the next lookup finds a
        // different fragment; without it the same fragment would be found again and the loop would
        // not end.
        while ((restored = fragmentManager.findFragmentById(R.id.content)) != null) {
            fragmentManager.beginTransaction().remove(restored).commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }
        fragmentTransaction = this.fragmentManager.beginTransaction();
        // All five fragments are added to the same container in one transaction, so they stack and
        // all show until click hides four of them.
        mFragments = new Fragment[5];
        mFragments[0] = new DemandFragment();//需求
        mFragments[1] = new ProvideFragment();//供应
        mFragments[2] = new EntityShopFragment();//实体店首页
        mFragments[3] = new MineFragment();//我的首页
        mFragments[4] = new PublishFragment();// 发布首页
        fragmentTransaction.add(R.id.content, mFragments[0]);
        fragmentTransaction.add(R.id.content, mFragments[1]);
        fragmentTransaction.add(R.id.content, mFragments[2]);
        fragmentTransaction.add(R.id.content, mFragments[3]);
        fragmentTransaction.add(R.id.content, mFragments[4]);
        // commitAllowingStateLoss does not throw if the state is already saved. The hide and show
        // in the first click are committed later on the same manager, so they run after these
        // adds.
        fragmentTransaction.commitAllowingStateLoss();

    }

    @Override
    public void onClick(View v) {
        // Maps each button id to its tab index; taps on any other view are ignored.
        switch (v.getId()) {
            case R.id.p_rb_1:
                //需求
                click(0);
                break;
            case R.id.p_rb_2:
                //供应
                click(1);
                break;
            case R.id.p_rb_3:
                //实体店
                click(2);
                break;
            case R.id.p_rb_4:
                //我的
                click(3);
                break;
            case R.id.p_rb_5:
                //发布
                click(4);
                break;
        }

    }

    /**
     * Index 0 to 4 selects a tab; any other value falls through the switch and changes nothing.
     * Each case hides the other four fragments and shows the chosen one. The chosen button gets
     * color home_bottom and its *_per_bg icon, and the rest get home_bottom_nor and *_nor_bg. For
     * example, click(3) shows mFragments[3] (mine) and highlights rb04 only.
     */
    public void click(int index) {
        switch (index) {
            case 0:
                // A new transaction is begun each time because a FragmentTransaction can be
                // committed only once.
                fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
                fragmentTransaction.hide(mFragments[1]).hide(mFragments[2]).
                        hide(mFragments[3]).hide(mFragments[4]).show(mFragments[0]).commitAllowingStateLoss();
                rb01.setTextColor(getResources().getColor(R.color.home_bottom));
                rb02.setTextColor(getResources().getColor(R.color.home_bottom_nor));
                rb03.setTextColor(getResources().getColor(R.color.home_bottom_nor));
                rb04.setTextColor(getResources().getColor(R.color.home_bottom_nor));
                rb05.setTextColor(getResources().getColor(R.color.home_bottom_nor));
                rb01.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.rb01_per_bg, 0, 0);
                rb02.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.rb02_nor_bg, 0, 0);
                rb03.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.rb03_nor_bg, 0, 0);
                rb04.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.rb04_nor_bg, 0, 0);
                rb05.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.rb05_nor_bg, 0, 0);
                break;
            case 1:
                fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
                fragmentTransaction.hide(mFragments[0]).hide(mFragments[2]).hide(mFragments[3]).hide(mFragments[4]).show(mFragments[1]).commitAllowingStateLoss();
                rb01.setTextColor(getResources().getColor(R.color.home_bottom_nor));
                rb02.setTextColor(getResources().getColor(R.color.home_bottom));
                rb03.setTextColor(getResources().getColor(R.color.home_bottom_nor));
                rb04.setTextColor(getResources().getColor(R.color.home_bottom_nor));
                rb05.setTextColor(getResources().getColor(R.color.home_bottom_nor));
                rb01.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.rb01_nor_bg, 0, 0);
                rb02.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.rb02_per_bg, 0, 0);
                rb03.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.rb03_nor_bg, 0, 0);
                rb04.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.rb04_nor_bg, 0, 0);
                rb05.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.rb05_nor_bg, 0, 0);
                break;
            case 2:
                fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
                fragmentTransaction.hide(mFragments[0]).hide(mFragments[1]).
                        hide(mFragments[3]).hide(mFragments[4]).show(mFragments[2]).commitAllowingStateLoss();
                rb01.setTextColor(getResources().getColor(R.color.home_bottom_nor));
                rb02.setTextColor(getResources().getColor(R.color.home_bottom_nor));
                rb03.setTextColor(getResources().getColor(R.color.home_bottom));
                rb04.setTextColor(getResources().getColor(R.color.home_bottom_nor));
                rb05.setTextColor(getResources().getColor(R.color.home_bottom_nor));
                rb01.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.rb01_nor_bg, 0, 0);
                rb02.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.rb02_nor_bg, 0, 0);
                rb03.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.rb03_per_bg, 0, 0);
                rb04.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.rb04_nor_bg, 0, 0);
                rb05.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.rb05_nor_bg, 0, 0);
                break;
            case 3:
                fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
                fragmentTransaction.hide(mFragments[0]).hide(mFragments[1]).hide(mFragments[2]).hide(mFragments[4]).show(mFragments[3]).commitAllowingStateLoss();
                rb01.setTextColor(getResources().getColor(R.color.home_bottom_nor));
                rb02.setTextColor(getResources().getColor(R.color.home_bottom_nor));
                rb03.setTextColor(getResources().getColor(R.color.home_bottom_nor));
                rb04.setTextColor(getResources().getColor(R.color.home_bottom));
                rb05.setTextColor(getResources().getColor(R.color.home_bottom_nor));
                rb01.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.rb01_nor_bg, 0, 0);
                rb02.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.rb02_nor_bg, 0, 0);
                rb03.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.rb03_nor_bg, 0, 0);
                rb04.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.rb04_per_bg, 0, 0);
                rb05.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.rb05_nor_bg, 0, 0);
                break;
            case 4:
                fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
                fragmentTransaction.hide(mFragments[0]).hide(mFragments[1]).hide(mFragments[2]).hide(mFragments[3]).show(mFragments[4]).commitAllowingStateLoss();
                rb01.setTextColor(getResources().getColor(R.color.home_bottom_nor));
                rb02.setTextColor(getResources().getColor(R.color.home_bottom_nor));
                rb03.setTextColor(getResources().getColor(R.color.home_bottom_nor));
                rb04.setTextColor(getResources().getColor(R.color.home_bottom_nor));
                rb05.setTextColor(getResources().getColor(R.color.home_bottom));
                rb01.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.rb01_nor_bg, 0, 0);
                rb02.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.rb02_nor_bg, 0, 0);
                rb03.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.rb03_nor_bg, 0, 0);
                rb04.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.rb04_nor_bg, 0, 0);
                rb05.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.rb05_per_bg, 0, 0);
                break;

        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result, whatever its request code, is handed to the publish fragment at index 3.
        super.onActivityResult(requestCode, resultCode, data);
        // the publish tab's picture picker starts its screens on this activity
        mFragments[4].onActivityResult(requestCode, resultCode, data);
        // Request 100 with result 200 switches to the mine tab, repeating exactly the case 3 steps
        // of click.
        if (requestCode == 100 && resultCode == 200) {
            fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
            fragmentTransaction.hide(mFragments[0]).hide(mFragments[1]).hide(mFragments[2]).hide(mFragments[4]).show(mFragments[3]).commitAllowingStateLoss();
            rb01.setTextColor(getResources().getColor(R.color.home_bottom_nor));
            rb02.setTextColor(getResources().getColor(R.color.home_bottom_nor));
            rb03.setTextColor(getResources().getColor(R.color.home_bottom_nor));
            rb04.setTextColor(getResources().getColor(R.color.home_bottom));
            rb05.setTextColor(getResources().getColor(R.color.home_bottom_nor));
            rb01.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.rb01_nor_bg, 0, 0);
            rb02.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.rb02_nor_bg, 0, 0);
            rb03.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.rb03_nor_bg, 0, 0);
            rb04.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.rb04_per_bg, 0, 0);
            rb05.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.rb05_nor_bg, 0, 0);
        }
    }

    /**
     * True for 2000 ms after a first back press; a second press in that window exits.
     */
    private boolean isExit = false;

    @Override
    public void onBackPressed() {
        // 弹出提示，再按一次退出程序
        if (!isExit) {
            isExit = true;
            //调用Toast工具类
            T.s(getApplicationContext(), "再按一次退出程序");
            // The Handler is created on the main thread during onBackPressed, so the delayed
            // message clears isExit there. Example: a press at 0 s shows the toast; a press at 1.5
            // s finishes; a press at 2.5 s instead shows the toast again.
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    isExit = false;
                }
            }.sendEmptyMessageDelayed(0, 2000);
        } else {
            // The activity finishes first, and then the message socket is closed.
            finish();
            //  退出程序
            MessageManager.getInstance().closeSocket();
        }
    }



    @Override
    public void onBusinessResponse(VersionInfo result) {
        // A null result means the check failed, and it is only logged. When is_latest is 0, the
        // download screen opens with the VersionInfo as an extra; any other value does nothing.
        if (result != null) {
            if (result.getIs_latest() == 0) {
                Intent intent = new Intent(this.context, DownloadNewVersionActivity.class);
                intent.putExtra("versionInfo", result);
                startActivity(intent);
                overridePendingTransition(R.anim.roll_up, R.anim.roll);
            }
        } else {
            S.o("版本检查失败");
        }

    }

}

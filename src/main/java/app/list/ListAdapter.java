/*
 * Serves four kinds of list rows from one adapter: app-market entries, order history,
 * word-spelling results and word units. Each constructor fixes the type code (0 to 3) from the
 * activity class it receives, and every BaseAdapter method switches on that code. The casts of
 * activity and of each item inside a branch therefore rely on the matching constructor having been
 * used. Every branch reuses row views through a holder kept in the view tag, and it rebinds all
 * text, images and listeners on each call, because a recycled row still shows its previous item.
 */
package app.list;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.api.ApiClient;
import app.constraint.LayoutUtils;
import app.dictation.AdapterItemClickListener;
import app.dictation.DictationViewHolder;
import app.dictation.UnitInfoHolder;
import tasks.ImageLoadTask;
import viewtasks.PayStatusTask;
import wordmodels.SpellItem;
import wordmodels.UnitItem;

import com.brineria.xxyydctbx.Main.WordDictationActivity;
import com.brineria.xxyydctbx.Main.WordUnitActivity;
import com.brineria.xxyydctbx.R;
import com.brineria.xxyydctbx.bases.BaseActivity;
import com.brineria.xxyydctbx.mine.AppMarketActivity;
import com.brineria.xxyydctbx.mine.OrderHistoryActivity;
import com.brineria.xxyydctbx.utilities.FileDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class ListAdapter extends BaseAdapter {
    /**
     * Set once by the constructor: 0 is app market, 1 order history, 2 word spell and 3 word unit;
     * the default branches mirror type 3 in getView.
     */
    public final int type;

    public final BaseActivity activity;
    /**
     * Untyped list whose item class depends on type: WordItem, CourseListItem, SpellItem or
     * UnitItem. Types 0 and 1 hold a copy of the caller's list, while types 2 and 3 hold the
     * caller's own list, so outside changes to that list reach the adapter.
     */
    public final ArrayList items;
    public LayoutInflater inflater;

    /**
     * Word-unit constructor; layouts are inflated with the second argument's context, while the
     * first is kept for its itemHeight and unitDir fields.
     */
    public ListAdapter(WordUnitActivity activity, WordUnitActivity context, ArrayList items) {
        super();
        this.type = 3;
        this.activity = activity;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    /**
     * Copies items, so later changes to the passed list are not seen by this adapter.
     */
    public ListAdapter(OrderHistoryActivity activity, List items) {
        super();
        this.type = 1;
        this.activity = activity;
        this.items = new ArrayList(items);
        this.inflater = LayoutInflater.from(activity);
    }

    /**
     * App-market constructor; the kept activity later supplies appDirectory for icon files.
     */
    public ListAdapter(AppMarketActivity activity, AppMarketActivity context, List items) {
        super();
        this.type = 0;
        this.activity = activity;
        this.inflater = LayoutInflater.from(context);
        this.items = new ArrayList(items);
    }

    // =========================================================================
    // WordSpell 构造器
    // =========================================================================
    public ListAdapter(WordDictationActivity activity, Context context, ArrayList items) {
        // Keeps the caller's list itself; getCount and getItem tolerate it being null for this
        // type.
        super();
        this.type = 2;
        this.activity = activity;
        this.inflater = null;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public final int getCount() {
        switch (type) {
            case 0:
                return items.size();
            case 1:
                return items.size();
            case 2: {
                ArrayList list = items;
                // Only this type checks for a null list, returning 0 rows.
                return list != null ? list.size() : 0;
            }
            case 3:
                return items.size();
            default:
                return items.size();
        }
    }

    @Override
    public final Object getItem(int position) {
        switch (type) {
            case 0:
                // App-market rows return null; getViewForAppMarket reads items directly.
                return null;
            case 1:
                return items.get(position);
            case 2: {
                ArrayList list = items;
                return list != null ? (SpellItem) list.get(position) : null;
            }
            case 3:
                return items.get(position);
            default:
                return items.get(position);
        }
    }

    @Override
    public final long getItemId(int position) {
        switch (type) {
            case 0:
                return position;
            case 1:
                return position;
            case 2:
                return position;
            case 3:
                return position;
            default:
                return position;
        }
    }

    // =========================================================================
    // getView 分发
    // =========================================================================
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Since type is fixed per adapter, every row of one adapter uses the same layout and
        // holder class, which the tag casts in each branch depend on.
        switch (type) {
            case 0:
                return getViewForAppMarket(position, convertView, parent);
            case 1:
                return getViewForOrderHistory(position, convertView, parent);
            case 2:
                return getViewForWordSpell(position, convertView, parent);
            case 3:
            default:
                return getViewForWordUnit(position, convertView, parent);
        }
    }

    // =========================================================================
    // AppMarketAdapter 分支
    // =========================================================================
    private View getViewForAppMarket(int position, View convertView, ViewGroup parent) {
        AppMarketHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_marketapp, parent, false);
            holder = new AppMarketHolder();
            holder.title = convertView.findViewById(R.id.tvAppTitle);
            holder.photo = convertView.findViewById(R.id.imgPhoto);
            holder.browser = convertView.findViewById(R.id.btBrowser);
            holder.local = convertView.findViewById(R.id.btLocal);
            holder.market = convertView.findViewById(R.id.btMarket);
            holder.qcode = convertView.findViewById(R.id.tvQcode);
            convertView.setTag(holder);
        } else {
            holder = (AppMarketHolder) convertView.getTag();
        }

        // Posted to the view's queue, so it runs after this bind returns rather than inline.
        holder.photo.post(new ImageLoadTask(holder, 22));

        WordItem currentApp = (WordItem) items.get(position);

        // 加载图片：本地缓存优先，否则下载
        AppMarketActivity marketActivity = (AppMarketActivity) activity;
        // appDirectory and iconFileName are concatenated with no separator added, so appDirectory
        // has to end with one for this path to be right.
        File coverFile = new File(marketActivity.appDirectory + currentApp.iconFileName);

        // A cached icon is decoded at once on the UI thread; only a missing or non-regular file
        // starts a download, whose result goes to the ApiClient callback built with this holder.
        if (coverFile.exists() && coverFile.isFile()) {
            holder.photo.setImageBitmap(BitmapFactory.decodeFile(coverFile.getAbsolutePath()));
        } else {
            FileDownloader.downloadFile(
                    currentApp.iconUrl,
                    marketActivity.appDirectory,
                    currentApp.iconFileName,
                    new ApiClient(this, holder)
            );
        }

        // 设置文字
        holder.title.setText(currentApp.label);

        // 绑定按钮
        holder.local.setTag(currentApp);
        // Tags and listeners are reset on every bind so each button acts on this row's app. The
        // local and market tags hold the whole WordItem, the browser tag holds only its webUrl,
        // and each listener gets a distinct mode number (0, 1 or 2).
        holder.local.setOnClickListener(new AppMarketClickListener(this, 0));

        holder.market.setTag(currentApp);
        holder.market.setOnClickListener(new AppMarketClickListener(this, 1));

        holder.browser.setTag(currentApp.webUrl);
        holder.browser.setOnClickListener(new AppMarketClickListener(this, 2));

        // Also posted, so it runs after the bind, with this adapter and holder.
        holder.qcode.post(new PayStatusTask(this, 15, holder));

        return convertView;
    }

    // =========================================================================
    // OrderHistoryAdapter 分支
    // =========================================================================
    private View getViewForOrderHistory(int position, View convertView, ViewGroup parent) {
        OrderHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_orderlist, parent, false);
            holder = new OrderHolder();
            holder.cover = convertView.findViewById(R.id.imgBook);
            holder.bookName = convertView.findViewById(R.id.tvBookname);
            holder.payDate = convertView.findViewById(R.id.tvPaydate);
            holder.validDate = convertView.findViewById(R.id.tvValiddate);
            holder.tradeNo = convertView.findViewById(R.id.tvTradeno);
            holder.userType = convertView.findViewById(R.id.tvUsertype);
            convertView.setTag(holder);
        } else {
            holder = (OrderHolder) convertView.getTag();
        }

        CourseListItem order = (CourseListItem) items.get(position);

        // The tag is set to the expected file before the download starts, so ImageFileCallback
        // shows only the file this row still expects.
        holder.cover.setTag(new File(order.coverDir, order.coverFileName));
        FileDownloader.downloadFile(
                order.coverUrl,
                order.coverDir,
                order.coverFileName,
                new ImageFileCallback(holder.cover, 0)
        );
        holder.bookName.setText(order.title);
        // Each order field gets a fixed Chinese label prefix through LayoutUtils.concatTwo.
        holder.payDate.setText(LayoutUtils.concatTwo("付款时间：", order.date));
        holder.validDate.setText(LayoutUtils.concatTwo("有效期：", order.remark));
        holder.tradeNo.setText(LayoutUtils.concatTwo("单号：", order.orderNo));
        // String concatenation turns payLabel into text whatever its type; a null reference shows
        // as the word null.
        holder.userType.setText("" + order.payLabel);

        return convertView;
    }

    // =========================================================================
    // WordSpellAdapter 分支
    // =========================================================================
    private View getViewForWordSpell(int position, View convertView, ViewGroup parent) {
        UnitInfoHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_wordspell, parent, false);

            TextView tv1 = convertView.findViewById(R.id.tv1);
            TextView tv2 = convertView.findViewById(R.id.tv2);
            TextView tv3 = convertView.findViewById(R.id.tv3);
            TextView tv4 = convertView.findViewById(R.id.tv4);

            // Holder fields follow the layout's order: tv1 holds the word, tv2 the hint count, tv3
            // the error count and tv4 the correct count.
            holder = new UnitInfoHolder();
            holder.wordText = tv1;
            holder.hintCountText = tv2;
            holder.errorCountText = tv3;
            holder.correctCountText = tv4;

            convertView.setTag(holder);
        } else {
            holder = (UnitInfoHolder) convertView.getTag();
        }

        SpellItem currentItem = (SpellItem) items.get(position);

        holder.wordText.setText(currentItem.text);
        // Counts go through String.valueOf, since setText with an int would be read as a string
        // resource id.
        holder.hintCountText.setText(String.valueOf(currentItem.hintCount));
        holder.errorCountText.setText(String.valueOf(currentItem.errorCount));
        holder.correctCountText.setText(String.valueOf(currentItem.correctCount));

        // Replaced on every bind so a recycled row reports its current position, not the one it
        // was first made for.
        convertView.setOnClickListener(new AdapterItemClickListener(this, position));

        return convertView;
    }

    // =========================================================================
    // WordUnitAdapter 分支
    // =========================================================================
    private View getViewForWordUnit(int position, View convertView, ViewGroup parent) {
        DictationViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_wordunit, parent, false);
            holder = new DictationViewHolder();
            holder.icon = convertView.findViewById(R.id.ivUnitface);
            holder.title = convertView.findViewById(R.id.tvTitle);
            holder.english = convertView.findViewById(R.id.tven);
            holder.chinese = convertView.findViewById(R.id.tvcn);
            holder.doneCount = convertView.findViewById(R.id.tvDonecount);
            holder.progressBar = convertView.findViewById(R.id.pbDonecount);
            convertView.setTag(holder);
        } else {
            holder = (DictationViewHolder) convertView.getTag();
        }

        UnitItem currentUnit = (UnitItem) items.get(position);

        // 设置图标高度
        ImageView ivIcon = holder.icon;
        // The height comes from the activity's itemHeight and is set on every bind, for recycled
        // rows too.
        ViewGroup.LayoutParams lp = ivIcon.getLayoutParams();
        WordUnitActivity unitActivity = (WordUnitActivity) activity;
        lp.height = unitActivity.itemHeight;
        ivIcon.setLayoutParams(lp);

        String uniticonUrl = currentUnit.url;
        String unitDir = unitActivity.unitDir;
        String iconFileName = currentUnit.fileName;
        // The tag is set before the download so the callback draws only this unit's icon; mode 1
        // decodes the same way as mode 0.
        ivIcon.setTag(new File(unitDir, iconFileName));
        FileDownloader.downloadFile(uniticonUrl, unitDir, iconFileName, new ImageFileCallback(ivIcon, 1));

        // 文字
        holder.title.setText(currentUnit.title);

        // Empty or null text is replaced by an empty string, so a recycled row never keeps another
        // unit's words.
        if (!TextUtils.isEmpty(currentUnit.english)) {
            holder.english.setText(currentUnit.english);
        } else {
            holder.english.setText("");
        }

        if (!TextUtils.isEmpty(currentUnit.chinese)) {
            holder.chinese.setText(currentUnit.chinese);
        } else {
            holder.chinese.setText("");
        }

        // 进度
        // Done: the words up to the unit's current one, as the main screen's title counts them.
        int doneCount = currentUnit.currentSpell == null ? 0 : currentUnit.currentSpell.index + 1;
        String progressText = String.format(Locale.getDefault(), "%d/%d", doneCount, currentUnit.spellCount);
        holder.doneCount.setText(progressText);
        // Max is set before progress, so a value above the old max is not clamped against it.
        holder.progressBar.setMax(currentUnit.spellCount);
        holder.progressBar.setProgress(doneCount);

        return convertView;
    }
}

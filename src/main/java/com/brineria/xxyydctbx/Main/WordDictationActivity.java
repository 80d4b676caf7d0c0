/*
 * Runs a word-spelling dictation screen over the current unit's spell list taken from AppState.
 * onCreate wires the toolbar and buttons to DictationClickListener, creates the book's audio
 * folder, queues each word's audio with DownloadManager and then calls showWord(0). showWord
 * rebuilds two FlowLayouts for the word at an index: a row of answer slots, one per character, and
 * a sorted set of letter buttons, both handled by LetterClickListener, and then calls playAudio.
 * playAudio reuses one static MediaPlayer and fetches the word's audio through FileDownloader, and
 * onDestroy releases that player. curIndex, currentSpell, currentWord and letterFlags hold the
 * word on screen for the listeners.
 */
package com.brineria.xxyydctbx.Main;

import wordmodels.SpellItem;
import wordmodels.UnitItem;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.gyf.immersionbar.ImmersionBar;
import com.brineria.xxyydctbx.R;
import com.brineria.xxyydctbx.bases.BaseActivity;
import com.brineria.xxyydctbx.utilities.FileDownloader;
import com.zhy.view.flowlayout.FlowLayout;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.util.AppUtils;

import app.list.ListAdapter;

import org.json.JSONArray;

import listener.ApiResponseListener;

import state.AppState;
import usersession.BookInfo;
import callbacks.DownloadCallback;
import download.DownloadManager;

import app.dictation.AudioPreparedListener;
import app.dictation.AudioCompletionListener;
import app.dictation.DictationClickListener;
import app.dictation.LetterClickListener;

public class WordDictationActivity extends BaseActivity implements ApiResponseListener {

    /**
     * Raw list shared with the unit; every element is cast to SpellItem, and the index passed to
     * showWord must be below its size.
     */
    public ArrayList spellList;
    public SpellItem currentSpell;
    public ImageView playImage;
    public FlowLayout inputLayout;
    public FlowLayout optionLayout;
    public TextView tipText;
    public TextView chineseText;
    public TextView titleText;
    public ScrollView scrollView;
    public String currentWord;
    /**
     * One entry per character of currentWord, true where the character is a space and so has no
     * clickable slot; showWord refills it for each word.
     */
    public ArrayList<Boolean> letterFlags;

    public ListView listView;
    public ListAdapter resultAdapter;

    public TextView hintCountText;
    public TextView errorCountText;
    public TextView correctCountText;

    public String audioDir;

    public Toolbar toolbar;
    public TextView rightText;

    /**
     * Static, so one player outlives a single screen instance; playAudio creates or resets it, and
     * onDestroy releases it and sets it to null.
     */
    public static MediaPlayer mediaPlayer;

    /**
     * Index into spellList of the word on screen, set by showWord.
     */
    public int curIndex = 0;

    public boolean isShowresult = false;

    /**
     * Replaces everything on screen with the word at index. Both layouts are cleared first so
     * slots and options from the previous word don't pile up. The title counter is 1-based (index
     * 0 of 20 shows 1/20), and the hint, error and correct counters come from that SpellItem.
     */
    public final void showWord(int index) {
        inputLayout.removeAllViews();
        optionLayout.removeAllViews();

        ArrayList optionLetters;

        currentSpell = (SpellItem)(spellList.get(index));
        curIndex = index;
        titleText.setText(String.format(Locale.getDefault(), "单词听写 %d/%d", index+1, spellList.size()));

        hintCountText.setText(String.format(Locale.getDefault(), "提示%d次", currentSpell.hintCount));
        errorCountText.setText(String.format(Locale.getDefault(), "错误%d次", currentSpell.errorCount));
        correctCountText.setText(String.format(Locale.getDefault(), "正确%d次", currentSpell.correctCount));

        currentWord = currentSpell.text;
        // An empty meaning keeps whatever text the view already shows.
        if(!TextUtils.isEmpty(currentSpell.chinese)) {
            chineseText.setText(currentSpell.chinese);
        }

        letterFlags = new ArrayList();
        ArrayList wordLetters = new ArrayList();

        // Each answer view is tagged with its character position, so a tag maps straight back into
        // currentWord and letterFlags.
        for(int i=0; i<currentWord.length(); i++) {
            if(currentWord.substring(i, i+1).contains(" ")) {
                // Adding at position i is the same as appending, because the list grows by one per
                // character. A space becomes a wider blank with no underline and no click
                // listener.
                letterFlags.add(i, true);
                TextView tv = new TextView(this);
                tv.setHeight(AppUtils.dpToPx(this, 50));
                LinearLayout.LayoutParams LLparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                tv.setLayoutParams(LLparams);
                tv.setPadding(0,0,0, 5);
                tv.setMinWidth(AppUtils.dpToPx(this, 30));
                tv.setTag(i);
                tv.setText("    ");
                inputLayout.addView(tv);
            } else {
                letterFlags.add(i, false);
                TextView tv = new TextView(this);
                tv.setTextColor(getResources().getColor(R.color.colorPrimaryDark, null));
                tv.setHeight(AppUtils.dpToPx(this, 50));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.dpToPx(this, 14));
                tv.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
                LinearLayout.LayoutParams LLparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                LLparams.setMargins(5, 0,5,0);
                tv.setLayoutParams(LLparams);
                tv.setBackgroundResource(R.drawable.ic_underline);
                tv.setPadding(0,0,0, 5);
                tv.setMinHeight(AppUtils.dpToPx(this, 50));
                tv.setTag(i);
                tv.setText("  ");
                // Answer slots pass 0 and option buttons pass 1 to the same listener class.
                tv.setOnClickListener(new LetterClickListener(this, tv, 0));
                inputLayout.addView(tv);
            }

            // Collects each distinct non-space character once, case-sensitively, so a repeated
            // letter gives only one option button.
            if(!wordLetters.contains(currentWord.substring(i, i+1)) && currentWord.charAt(i) != ' ')
                wordLetters.add(currentWord.substring(i, i+1));
        }

        optionLetters = new ArrayList(wordLetters);

        // Pads the options with letters from 'a' upward that are not already present. Words with
        // at most 10 distinct letters get up to 10 buttons, words with 11 to 15 get up to 15, and
        // longer ones get no padding. For "apple" the letters a, p, l, e get b, c, d, f, g and h
        // added, making 10.
        if(wordLetters.size() <= 10) {
            for(int i=0; i<26; i++) {
                if(!optionLetters.contains("abcdefghijklmnopqrstuvwxyz".substring(i, i+1))) {
                    if(optionLetters.size() >= 10) break;
                    optionLetters.add("abcdefghijklmnopqrstuvwxyz".substring(i, i+1));
                }
            }
        } else if(wordLetters.size() <= 15) {
            for(int i=0; i<26; i++) {
                if(!optionLetters.contains("abcdefghijklmnopqrstuvwxyz".substring(i, i+1))) {
                    if(optionLetters.size() >= 15) break;
                    optionLetters.add("abcdefghijklmnopqrstuvwxyz".substring(i, i+1));
                }
            }
        }

        // Sorting by String order hides which letters came from the word, and uppercase letters
        // sort before lowercase ones; the "apple" options end up as a b c d e f g h l p.
        String array[] = (String[]) optionLetters.toArray(new String[0]);
        Arrays.sort(array);

        for(int i=0; i<array.length; i++) {
            TextView tv = new TextView(this);
            // Option tags are positions in the sorted array, not positions in the word.
            tv.setTag(i);
            tv.setTextColor(Color.parseColor("#ffffff"));
            tv.setHeight(AppUtils.dpToPx(this, 40));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.dpToPx(this, 8));
            tv.setText(array[i]);
            LinearLayout.LayoutParams LLparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            LLparams.setMargins(AppUtils.dpToPx(this, 5), AppUtils.dpToPx(this, 5),AppUtils.dpToPx(this, 5),
                    AppUtils.dpToPx(this, 5));
            tv.setLayoutParams(LLparams);
            tv.setBackgroundResource(R.drawable.selector_button_app2);
            tv.setGravity(Gravity.CENTER);
            tv.setMinWidth(AppUtils.dpToPx(this, 44));
            tv.setMinHeight(AppUtils.dpToPx(this, 40));
            tv.setOnClickListener(new LetterClickListener(this, tv, 1));
            optionLayout.addView(tv);
        }

        // Audio for the new word starts loading only after both layouts are built.
        playAudio();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word_dictation);

        playImage = findViewById(R.id.play_iv);

        inputLayout = findViewById(R.id.iflowlayout);      //我听写的内容
        optionLayout = findViewById(R.id.flowlayout);         //选择项
        chineseText = findViewById(R.id.zh_tv);         //中文内容标识
        tipText = findViewById(R.id.tish_tv);
        Button nextButton = findViewById(R.id.bt1);
        hintCountText = findViewById(R.id.tv2);
        errorCountText = findViewById(R.id.tv3);
        correctCountText = findViewById(R.id.tv4);
        scrollView = findViewById(R.id.rs_sl);
        listView = findViewById(R.id.listview);

        Button clear_btn = findViewById(R.id.clear_bt);
        Button hintButton = findViewById(R.id.word_ts_bt);

        //标题栏的初始化和相关事件处理
        toolbar = findViewById(R.id.common_title);
        titleText = toolbar.findViewById(R.id.tvTitle);
        rightText = toolbar.findViewById(R.id.tvRight);

        LinearLayout toolbar_left_llt = toolbar.findViewById(R.id.llLeft);
        ImmersionBar immersionBar = ImmersionBar.with(this);       //初始化设置
        immersionBar.transparentStatusBar();
        immersionBar.init();
        ImmersionBar.setTitleBar(this, ImmersionBar.getStatusBarHeight(this), toolbar);

        titleText.setText("单词听写");
        rightText.setText("听写结果");

        // The six views share the DictationClickListener class and differ only by the code passed,
        // 0 through 5.
        toolbar_left_llt.setOnClickListener(new DictationClickListener(this, 0));

        playImage.setOnClickListener(new DictationClickListener(this, 1));

        nextButton.setOnClickListener(new DictationClickListener(this, 2));

        rightText.setOnClickListener(new DictationClickListener(this, 3));
        clear_btn.setOnClickListener(new DictationClickListener(this, 4));
        hintButton.setOnClickListener(new DictationClickListener(this, 5));

        BookInfo book = AppState.bookInfo;
        // do/while(false) lets each missing piece (no book, unit, spell list or words, or a folder
        // that can't be made) break out early. That skips the downloads and showWord(0), so the
        // screen stays empty.
        do {
            if(null == book)
                break;
            UnitItem unit = book.currentUnit;
            if(null == unit)
                break;
            spellList = unit.spells;
            if(null == spellList)
                break;
            if(spellList.isEmpty())
                break;

            DownloadManager downloadManager = DownloadManager.getInstance(this);

            // A shut-down pool can't take new tasks, so a fresh three-thread pool is put in its
            // place before downloads are queued.
            if(((ExecutorService) downloadManager.executor).isShutdown()) {
                if(((ExecutorService) downloadManager.executor).isShutdown())
                    downloadManager.executor = Executors.newFixedThreadPool(3);
            }
            SpellItem spell;
            // Per-book folder under the app's files directory; for example, book id 7 gives
            // files/book7/audio/. playAudio writes into the same folder.
            audioDir = this.getFilesDir() + "/book" + AppState.getBookId() + "/audio/";
            File file = new File(audioDir);
            if(!file.exists()) {
                if(!file.mkdirs())
                    break;          //创建目录失败
            }

            for(int i=0; i<spellList.size(); i++) {
                spell = (SpellItem)(spellList.get(i));
                // Words lacking an audio name or URL are skipped, and so are names that resolve
                // outside audioDir.
                if(TextUtils.isEmpty(spell.audioName) || TextUtils.isEmpty(spell.audioUrl))
                    continue;
                if(!isInsideDir(audioDir, spell.audioName))
                    continue;
                downloadManager.download(spell.audioUrl, audioDir, spell.audioName);
            }

            showWord(0);
        } while(false);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if(mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public final void onError(String error) {

    }

    @Override
    public final void onResponse(int resultType, String errmsg, JSONArray dataArray) {

    }

    /**
     * The MediaPlayer is static: the open screen creates it with its own listeners, resets it on
     * later calls so it can be prepared again, and releases it in onDestroy.
     */
    public final void playAudio() {
        if(null == mediaPlayer) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(new AudioPreparedListener(this));
            mediaPlayer.setOnCompletionListener(new AudioCompletionListener(this));

        } else {
            // reset returns the player to its idle state, which MediaPlayer requires before a new
            // data source can be set and prepared.
            mediaPlayer.reset();
        }

        // The download runs only when the current word's file name stays inside audioDir; if the
        // name or folder is null, the check passes.
        if(isInsideDir(audioDir, currentSpell.audioName))
            FileDownloader.downloadFile(currentSpell.audioUrl, audioDir, currentSpell.audioName, new DownloadCallback(12));
    }

    /**
     * Resolves both paths canonically, which folds in ".." and symbolic links, and accepts the
     * target only if it is the folder itself or lies under it. With base /data/audio, "a.mp3"
     * passes while "../a.mp3" fails. Adding the separator stops "../audio2/x" (giving
     * /data/audio2/x) from matching the prefix /data/audio. Null input returns true, and a failed
     * resolution returns false.
     */
    private static boolean isInsideDir(String dir, String name) {
        if(dir == null || name == null)
            return true;
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(dir, name).getCanonicalPath();
            return target.equals(base) || target.startsWith(base + File.separator);
        } catch(IOException e) {
            return false;
        }
    }
}

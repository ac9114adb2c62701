/*
 * Shows the download hint overlay and the download progress bar by adding shared,
 * application-context views straight onto the current activity's decor view. showHint pulls the
 * pending entity from PendingDownloadCache, orders its items newest first, and hands the shared
 * hint view to attachToActivity. The shared downloading flag and the private hintPending flag
 * decide whether a later showHintIfNeeded call retries. updateDownLoadingBar swaps the hint for
 * the progress bar, and in doing so clears downloading through removeHintView.
 */
package com.obrerel.ui.dialog.download

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.obrerel.biz.adc.util.AppAdUtils
import com.obrerel.common.base.BaseActivity
import com.obrerel.common.base.MusicApplication
import com.obrerel.model.Item
import com.obrerel.model.MusicFile
import com.obrerel.model.podcast.Episode
import com.obrerel.ui.main.MainActivity
import com.obrerel.util.PendingDownloadCache
import com.galviza.obrerel.lite.R
import java.io.File

/**
 * Built once on the application context so the same bar instance can move between activities; its
 * id lets updateDownLoadingBar find it with findViewById.
 */
val downLoadingBar by lazy {
    DownLoadingView(MusicApplication.getInstance().applicationContext).apply {
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        id = R.id.bp_down_loading_view
        setTopMargin(topMargin)
    }
}

// 有下载项但暂时无法显示提示时为true，之后可显示时再展示
private var hintPending = false

/**
 * Returns 0 for a null, missing or empty file, since File.length() is 0 for both, so such items
 * sort after any file that has content.
 */
fun getFileLastModified(file:File?):Long{
    if (file == null || file.length() == 0L) return 0L
    return file.lastModified()
}
/**
 * Sorts the receiver in place, newest first, and returns that same list; a null receiver yields a
 * new empty list. Example: items with times 100, 300 and 0 end up ordered 300, 100, 0.
 */
fun MutableList<Item>?.sortByModifiedTime():List<Item>{
    // 这里先根据下载的最后修改时间排序，显示下载中动画时为最近下载的
    this?.sortByDescending {
        // Other Item types and episodes with a null filePath get 0 through an empty path.
        when(it) {
            is MusicFile -> getFileLastModified(File(it.localFile))
            is Episode -> getFileLastModified(File(it.filePath ?: ""))
            else -> getFileLastModified(File(""))
        }
    }
    return this ?: listOf<Item>()
}

/**
 * Hides the hint only when it is a direct child of the decor view, but clears downloading in every
 * case, so a following showHint may attach it again.
 */
fun Activity?.removeHintView() {
    this?.findViewById<DownLoadHintView>(R.id.down_load_hint)?.let { hintView ->
        val attached = (this?.window?.decorView as? ViewGroup)?.let { view ->
            view.indexOfChild(hintView) != -1
        } == true
        if (attached) {
            hintView.dismiss()
            hintView.visibility = View.INVISIBLE
        }
    }
    downloading = false
}

/**
 * 如果需要显示下载框，在ForeGround时会被选出来显示下载动画和下载状态
 */
fun BaseActivity?.showHintIfNeeded() {
    // Retries a hint that showHint recorded as pending when it could not display it; nothing
    // happens while downloading is set.
    if(canShowHint()) {
        if(!downloading) {
            if (hintPending) {
                showHint()
            }
        }
    }
}

/**
 * Returns early when the hint view is already a direct child of this activity's decor view, so
 * repeated calls do not add it twice.
 */
fun Activity?.showHint() {
    this?:return
    findViewById<DownLoadHintView>(R.id.down_load_hint)?.let { hintView ->
        val attached = (window?.decorView as? ViewGroup)?.let { view ->
            view.indexOfChild(hintView) != -1
        } == true
        if (attached) {
            return
        }
    }
    if (PendingDownloadCache.hasEntity()) {
        val entity = PendingDownloadCache.getEntity()
        // 这里先根据下载的最后修改时间排序，显示下载中动画时为最近下载的
        val sortedItems = entity?.items?.toMutableList().sortByModifiedTime()
        // Writes the sorted list back so the cached entity keeps its items ordered newest first.
        entity?.items = sortedItems
        if(sortedItems.isNotEmpty()){
            if(entity?.items?.isNotEmpty()==true){
                // Set before the visibility check so that, if this activity cannot show the hint
                // now, showHintIfNeeded shows it later.
                hintPending = true
                // 说明有下载项，否则不会展示动画界面
                if (canShowHint() && !downloading) {
                    downLoadOverViewBar.showHint()
                    // downloading must be true before attachToActivity, which adds the view only
                    // while this flag is set.
                    downloading = true
                    attachToActivity()
                    hintPending = false
                }
            }
        }

    }
}

// 保证在主线程显示下载提示
fun Activity?.showHintSafely(){
    this?:return
    // showHint touches views, so off the main thread it is posted to the UI thread instead.
    if (Looper.getMainLooper() == Looper.myLooper()) {
        showHint()
    }else{
        this.runOnUiThread {
            this.showHintNow()
        }
    }
}

private fun Activity.showHintNow() {
    showHint()
}

// 在当前Activity顶部显示下载进度条
fun Activity?.updateDownLoadingBar(total: Int, doing: Int, finish: Int,isAnim:Boolean=false) {
    this?:return
    // The hint and the bar are not shown together; this call also resets downloading to false.
    removeHintView()
    val attached = findViewById<View>(R.id.bp_down_loading_view)?.let { barView ->
        (window?.decorView as? ViewGroup)?.let { view ->
            view.indexOfChild(barView) != -1
        } == true
    }?:false
    // All three counts at or below zero means there is nothing to report, for example 0, 0, 0.
    val finished = total <= 0 && doing <= 0 && finish <= 0
    val background = !MusicApplication.getInstance().isInForeground()
    // The bar is added only when it is not yet a direct child of this decor view, some count is
    // positive, and the app is in the foreground.
    if (!attached && !finished && !background) {
        downLoadingBar.visibility = View.INVISIBLE
        (downLoadingBar.parent as? ViewGroup)?.removeView(downLoadingBar)
        this.window?.decorView?.let {
            if (it is ViewGroup) {
                if(downLoadingBar.parent!=it) {
                    (downLoadingBar.parent as? ViewGroup)?.removeView(downLoadingBar)
                    it.addView(downLoadingBar)
                    // showTip gets the running, failed and finished counts; with total 5, doing 2
                    // and finish 1, the failed count is 5 - 2 - 1 = 2.
                    downLoadingBar.setTopMargin(topMargin)
                    // Tasks neither running nor finished are the failed ones.
                    downLoadingBar.showTip(
                        doing,
                        total - doing - finish,
                        finish,
                        isAnim
                    )
                }
            }
        }
    }
}
/**
 * 判断当前Activity是否可以显示下载提示
 */
fun Activity?.canShowHint():Boolean{
    this?:return false
    if (!MusicApplication.getInstance().isInForeground()) return false
    if (AppAdUtils.getInstance().isAdShowing()) return false
    // MainActivity and activities that are not a FragmentActivity always qualify; other
    // FragmentActivity screens need the fragment tagged PlayCtrlBarFragment, checked only after
    // the foreground and ad checks pass.
    return this is MainActivity || this !is FragmentActivity || this.supportFragmentManager.findFragmentByTag(
        "PlayCtrlBarFragment"
    ) != null
}

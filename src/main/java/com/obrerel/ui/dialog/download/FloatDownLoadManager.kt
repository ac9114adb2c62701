/*
 * Holds the single shared download hint view and the global downloading flag, and moves that view
 * onto whichever activity's decor view should display it. Callers set downloading to true before
 * calling attachToActivity, which then checks canAttachTo, detaches the view from any earlier
 * parent and adds it on top of the current window's content. The view is created on the
 * application context so it can outlive any one activity.
 */
package com.obrerel.ui.dialog.download

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.obrerel.biz.adc.util.AppAdUtils
import com.obrerel.common.base.MusicApplication
import com.obrerel.ui.mall.activity.UWNCWebActivity
import com.galviza.obrerel.lite.R

/**
 * Top offset applied to both the hint view and the progress bar each time they are added.
 */
val topMargin: Int = 0

/**
 * Starts invisible; its id down_load_hint is how showHint and removeHintView find it in an
 * activity.
 */
val downLoadOverViewBar by lazy {
    DownLoadHintView(MusicApplication.getInstance().applicationContext).apply {
        visibility = View.INVISIBLE
        id = R.id.down_load_hint
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        setTopMargin(topMargin)
    }
}

/**
 * Shared flag: showHint sets it when the hint is shown and removeHintView clears it; while it is
 * true, showHint and showHintIfNeeded do not show the hint again.
 */
var downloading = false

fun Activity.attachToActivity() {
    val attached = window?.decorView?.let {
        if (it is ViewGroup) {
            it.indexOfChild(downLoadOverViewBar) != -1
        }else{
            false
        }
    }?:false
    // Already a direct child of this decor view, so there is nothing to do.
    if(attached){return}
    if (downloading) {
        if (this.canAttachTo()) {
            this.window.decorView.let {
                if (it is ViewGroup) {
                    // A view can have only one parent, so it is removed from the previous
                    // activity's decor view before addView.
                    if (downLoadOverViewBar.parent!=it) {
                        (downLoadOverViewBar.parent as? ViewGroup)?.removeView(downLoadOverViewBar)
                        it.addView(downLoadOverViewBar)
                        downLoadOverViewBar.setAttachActivity(this)
                        downLoadOverViewBar.setTopMargin(topMargin)
                        // If the view has been laid out and needs no new layout, it is raised at
                        // once; otherwise a one-shot listener raises it after its next layout and
                        // removes itself on the first callback.
                        if (downLoadOverViewBar.isLaidOut && !downLoadOverViewBar.isLayoutRequested) {
                            downLoadOverViewBar.bringToFront()
                        } else {
                            downLoadOverViewBar.addOnLayoutChangeListener(object :
                                View.OnLayoutChangeListener {
                                override fun onLayoutChange(
                                    v: View?,
                                    left: Int,
                                    top: Int,
                                    right: Int,
                                    bottom: Int,
                                    oldLeft: Int,
                                    oldTop: Int,
                                    oldRight: Int,
                                    oldBottom: Int
                                ) {
                                    v?.removeOnLayoutChangeListener(this)
                                    downLoadOverViewBar.bringToFront()
                                }
                            })
                        }
                    }
                }
            }
        }
    }
}

// 检测是否可以添加下载悬浮框
fun Activity.canAttachTo(): Boolean {
    // Unlike canShowHint, this has no foreground check and no MainActivity exception;
    // UWNCWebActivity is always excluded.
    if (AppAdUtils.getInstance().isAdShowing()) return false
    if (this is UWNCWebActivity) return false
    return this !is FragmentActivity || this.supportFragmentManager.findFragmentByTag(
        "PlayCtrlBarFragment"
    ) != null
}

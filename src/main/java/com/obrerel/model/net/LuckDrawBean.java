/*
 * Holds lucky-draw state: a menu list of LuckyDraw items, a remaining coupon count as int, a
 * remaining time as long and a text string. The class stores these values without computing or
 * checking them.
 */
package com.obrerel.model.net;

import com.obrerel.model.LuckyDraw;

import java.util.List;

public class LuckDrawBean {
	 private String couponsChangeContent;
	 private List<LuckyDraw> luckyDrawMenu;
	 private int remainCoupon;
	 /**
	  * A long, so it holds values beyond int range; it reads 0 until set.
	  */
	 private long remainTime;
	public String getCouponsChangeContent() {
		return couponsChangeContent;
	}
	public List<LuckyDraw> getLuckyDrawMenu() {
		return luckyDrawMenu;
	}
	public int getRemainCoupon() {
		return remainCoupon;
	}
	public long getRemainTime() {
		return remainTime;
	}
	public void setCouponsChangeContent(String couponsChangeContent) {
		this.couponsChangeContent = couponsChangeContent;
	}
	public void setLuckyDrawMenu(List<LuckyDraw> luckyDrawMenu) {
		this.luckyDrawMenu = luckyDrawMenu;
	}
	public void setRemainCoupon(int remainCoupon) {
		this.remainCoupon = remainCoupon;
	}
	public void setRemainTime(long remainTime) {
		this.remainTime = remainTime;
	}

}

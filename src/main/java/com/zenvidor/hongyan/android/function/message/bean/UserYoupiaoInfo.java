/*
 * Serializable holder for a user's count num, integer flags vip, first_talk_beauty and
 * forever_chat, and a nested pair of per-tier prices. Its main logic is isYoupiaoEnough, which
 * checks forever_chat first, then uses vip to pick the price tier, then compares num with that
 * price. In each flag only the value 1 counts as true.
 */
package com.zenvidor.hongyan.android.function.message.bean;

import com.zenvidor.hongyan.android.common.IBean;

import java.io.Serializable;

public class UserYoupiaoInfo implements IBean,Serializable {
	private int first_talk_beauty;
	private int num;
	private int vip;
	private ConsumerData consume;

	private int forever_chat;//终身免费聊天 0否，1是

	public int getFirst_talk_beauty() {
		return first_talk_beauty;
	}
	public void setFirst_talk_beauty(int first_talk_beauty) {
		this.first_talk_beauty = first_talk_beauty;
	}
	public int getNum() {
		return num;
	}
	public void setNum(int num) {
		this.num = num;
	}
	public int getVip() {
		return vip;
	}
	/**
	 * Only the exact value 1 counts as vip, so 0, 2 or negative values are all treated as non-vip.
	 */
	public boolean isVip() {
		return (getVip() == 1);
	}
	public void setVip(int vip) {
		this.vip = vip;
	}
	
	public ConsumerData getConsume() {
		return consume;
	}
	public void setConsume(ConsumerData consume) {
		this.consume = consume;
	}

	public boolean isChatForever() {
		return forever_chat == 1 ? true : false;
	}

	/**
	 * Returns true at once for forever-chat users, so consume is not touched then; otherwise
	 * consume must be set or getConsume() fails with NullPointerException. Example: vip=1, num=30,
	 * vip_price=30 gives true because the comparison is inclusive; vip=0, num=30, no_vip_price=50
	 * gives false.
	 */
	public boolean isYoupiaoEnough() {
		if(isChatForever()) {
			return true;
		}
		if(isVip()) {
			return getNum() >= getConsume().getVip_price();
		} else {
			return getNum() >= getConsume().getNo_vip_price();
		}
	}

	public int getForever_chat() {
		return forever_chat;
	}

	public void setForever_chat(int forever_chat) {
		this.forever_chat = forever_chat;
	}

	/**
	 * Leaves forever_chat out of the text, so two objects that differ only in that flag print the
	 * same.
	 */
	@Override
	public String toString() {
		return "UserYoupiaoInfo{" +
				"num=" + num +
				", vip=" + vip +
				", consume=" + consume +
				", first_talk_beauty=" +first_talk_beauty+
				'}';
	}

	/**
	 * Non-static inner class, so each instance belongs to an enclosing UserYoupiaoInfo;
	 * isYoupiaoEnough reads vip_price or no_vip_price from it depending on the tier.
	 */
	public class ConsumerData implements IBean,Serializable{
		private int vip_price;
		private int no_vip_price;


		public int getVip_price() {
			return vip_price;
		}
		public void setVip_price(int vip_price) {
			this.vip_price = vip_price;
		}
		public int getNo_vip_price() {
			return no_vip_price;
		}
		public void setNo_vip_price(int no_vip_price) {
			this.no_vip_price = no_vip_price;
		}

		@Override
		public String toString() {
			return "Consume{" +
					"vip_price=" + vip_price +
					", no_vip_price=" + no_vip_price +
					'}';
		}
	}
}

/*
 * Plain holder for one purchase. The seven-argument constructor fills product id, price, both gold
 * amounts, order id, url and user id; the remaining fields are set directly by callers.
 * Entity.recharge reads serverID, orderId, price, payGold, freeGold and productName.
 */
package com.garririx.sdk;

public class RechargeInfo {

	public RechargeInfo(){};
	
	public RechargeInfo(String productId, int price, int gold, int com_gold, String orderId, String url, String userId){
		this.productId = productId;
		this.price = price;
		this.payGold = gold;
		this.freeGold = com_gold;
		this.orderId = orderId;
		this.url = url;
		this.userId = userId;
	}
	
	public int price;  //充值额度
	public int payGold;    //充值额度
	public int freeGold;//赠送额度
	public int curGold; //当前余额
	public int serverID;//服务器编号
	public int vipLevel; //游戏用户VIP等级
	public int playerLevel;  //游戏用户等级
	
	public String productId;  //道具id
	public String productName; //道具名称
	public String serverName; //服务器名称
	public String playerName; //游戏角色名称
	public String orderId;    //交易id
	public String extData;   //扩展数据
	public String url;
	public String userId;
}

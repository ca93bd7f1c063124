/*
 * Plain data carrier for one order, filled by the caller and passed to Advertise.callPayment and
 * paymentFinish. Nothing here validates or converts the fields.
 */
package com.quavedor.NXBAdvertise;

public class AdvertisePaymentInfo{

	/**
	 * 订单金额
	 */
	public int amount;

	/**
	 * 折扣
	 */
	public double discount;

	/**
	 * 商品id
	 */
	public String contentId;

	/**
	 * 商品名称
	 */
	public String name;

	/**
	 * 商品类型，此参数用于区分不同的商品类别
	 */
	public String type;

	/**
	 * 商品数量
	 */
	public int number;

	/**
	 * 是否为虚拟商品
	 */
	public boolean isVirtualCurrency;

	public String virtualCurrency;

	/**
	 * 支付是否成功
	 */
	public boolean success;
}

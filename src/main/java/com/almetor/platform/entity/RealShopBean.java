/*
 * Holds one shop listing as a plain serializable bean: an int id plus seven text fields, each read
 * and written only through its own getter and setter, with no checks, parsing or derived values.
 * Distance and appraisal are kept as strings exactly as given, so any numeric handling is left to
 * the code that reads them.
 */
package com.almetor.platform.entity;

import java.io.Serializable;

public class RealShopBean implements Serializable{
	
	private int id;
	private String distance;
	private String appraise;
	private String title;
	private String address;
	private String preferential;
	private String photo_path;
	private String trade_name;
	
	
	/**
	 * The no-argument constructor leaves id at 0 and every string field null until the setters
	 * fill them.
	 */
	public RealShopBean(){}
	
	/**
	 * Copies all eight arguments straight into the matching fields; null strings are stored as
	 * they are.
	 */
	public RealShopBean(int id, String distance, String appraise,
			String title, String address, String preferential,
			String photo_path, String trade_name) {
		super();
		this.id = id;
		this.distance = distance;
		this.appraise = appraise;
		this.title = title;
		this.address = address;
		this.preferential = preferential;
		this.photo_path = photo_path;
		this.trade_name = trade_name;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getDistance() {
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	public String getAppraise() {
		return appraise;
	}
	public void setAppraise(String appraise) {
		this.appraise = appraise;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getPreferential() {
		return preferential;
	}
	public void setPreferential(String preferential) {
		this.preferential = preferential;
	}
	public String getPhoto_path() {
		return photo_path;
	}
	public void setPhoto_path(String photo_path) {
		this.photo_path = photo_path;
	}
	public String getTrade_name() {
		return trade_name;
	}
	public void setTrade_name(String trade_name) {
		this.trade_name = trade_name;
	}
}

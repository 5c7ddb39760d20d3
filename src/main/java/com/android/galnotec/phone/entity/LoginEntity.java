/*
 * Parcelable holder for a signed-in user's profile, so it can travel between Android components:
 * ids and names, company, role, token and contact details. writeToParcel and readFromParcel must
 * visit the sixteen fields in the same order, because a Parcel carries no field names. CREATOR
 * rebuilds instances through the private constructor. String getters turn an unset field into an
 * empty string, while toString prints the raw values.
 */
package com.android.galnotec.phone.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class LoginEntity  implements Parcelable  {
	private String province;
	private int ue_id;
	private String phone;
	private int u_id;
	private String account_name;
	private String icon;
	private String city;
	private String nick_name;
	private int approved_status;
	private int company_id;
	private String real_name;
	private String token;
	private String role;
	private String company_name;
	private int gender;
	private String email;
	
	/**
	 * Each String getter returns "" instead of null, so callers can use the result without a null
	 * check; int getters return 0 when never set.
	 */
	public String getProvince() {
		return province == null ? "" : province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public int getUe_id() {
		return ue_id;
	}

	public void setUe_id(int ue_id) {
		this.ue_id = ue_id;
	}

	public String getPhone() {
		return phone == null ? "" : phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getU_id() {
		return u_id;
	}

	public void setU_id(int u_id) {
		this.u_id = u_id;
	}

	public String getAccount_name() {
		return account_name == null ? "" : account_name;
	}

	public void setAccount_name(String account_name) {
		this.account_name = account_name;
	}

	public String getIcon() {
		return icon == null ? "" : icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getCity() {
		return city == null ? "" : city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getNick_name() {
		return nick_name == null ? "" : nick_name;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}

	public int getApproved_status() {
		return approved_status;
	}

	public void setApproved_status(int approved_status) {
		this.approved_status = approved_status;
	}

	public int getCompany_id() {
		return company_id;
	}

	public void setCompany_id(int company_id) {
		this.company_id = company_id;
	}

	public String getReal_name() {
		return real_name == null ? "" : real_name;
	}

	public void setReal_name(String real_name) {
		this.real_name = real_name;
	}

	public String getToken() {
		return token == null ? "" : token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getRole() {
		return role == null ? "" : role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getCompany_name() {
		return company_name == null ? "" :company_name;
	}

	public void setCompany_name(String company_name) {
		this.company_name = company_name;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getEmail() {
		return email == null ? "" : email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
	
	/**
	 * The public no-arg constructor leaves every field at its default (null or 0), to be filled
	 * through setters.
	 */
	public LoginEntity(){
		
	}

	/**
	 * Used only by CREATOR; all state comes from readFromParcel.
	 */
	private LoginEntity(Parcel in) {
		readFromParcel(in);
	}

	/**
	 * Unlike the getters, this shows unset strings as "null", and every entry, the last one
	 * included, ends with a comma and newline.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("province=" + province).append(",\n");
		sb.append("ue_id=" + ue_id).append(",\n");
		sb.append("phone=" + phone).append(",\n");
		sb.append("u_id=" + u_id).append(",\n");
		sb.append("account_name=" + account_name).append(",\n");
		sb.append("icon=" + icon).append(",\n");
		sb.append("city=" + city).append(",\n");
		sb.append("nick_name=" + nick_name).append(",\n");
		sb.append("approved_status=" + approved_status).append(",\n");
		sb.append("company_id=" + company_id).append(",\n");
		sb.append("real_name=" + real_name).append(",\n");
		sb.append("token=" + token).append(",\n");
		sb.append("role=" + role).append(",\n");
		sb.append("company_name=" + company_name).append(",\n");
		sb.append("gender=" + gender).append(",\n");
		sb.append("email=" + email).append(",\n");
		return sb.toString();
	}

	/**
	 * Android looks up this static field to recreate LoginEntity objects and arrays from a Parcel.
	 */
	public static final Creator<LoginEntity> CREATOR = new Creator<LoginEntity>() {
		@Override
		public LoginEntity[] newArray(int size) {
			return new LoginEntity[size];
		}

		@Override
		public LoginEntity createFromParcel(Parcel source) {
			LoginEntity rslt = new LoginEntity(source);
			return rslt;
		}
	};

	/**
	 * Reads in exactly the order writeToParcel writes: province, ue_id, phone, u_id and so on,
	 * alternating strings and ints. Moving one line here without the matching line there shifts
	 * every later field. The method is public, so an existing object can be refilled in place.
	 */
	public void readFromParcel(Parcel in) {

		province = in.readString();
		ue_id = in.readInt();
		phone = in.readString();
		u_id = in.readInt();
		account_name = in.readString();
		icon = in.readString();
		city = in.readString();
		nick_name = in.readString();
		approved_status = in.readInt();
		company_id = in.readInt();
		real_name = in.readString();
		token = in.readString();
		role = in.readString();
		company_name = in.readString();
		gender = in.readInt();
		email = in.readString();
	}

	/**
	 * 0 means the parcel holds no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(province);
		out.writeInt(ue_id);
		out.writeString(phone);
		out.writeInt(u_id);
		out.writeString(account_name);
		out.writeString(icon);
		out.writeString(city);
		out.writeString(nick_name);
		out.writeInt(approved_status);
		out.writeInt(company_id);
		out.writeString(real_name);
		out.writeString(token);
		out.writeString(role);
		out.writeString(company_name);
		out.writeInt(gender);
		out.writeString(email);
	}

}

/*
 * Serializable holder of editable account fields as public strings, with no logic.
 */
package com.lenovo.vop.user;

import java.io.Serializable;

public class EditBean implements Serializable {
	private static final long serialVersionUID = -956022767228561098L;
	
	public String name;
	
	public String brithday;
	
	public String sex;
	
	public String email;
	
	public String address;

    public String phone;
}

/*
 * Carries one outcome row of an account operation to OperationCustomAdapter, which reads the three
 * strings through these getters.
 */
package com.calvodex.admp.adusermgmt;

/*
 * One result row of an account operation: the user, its status and the error detail, if any.
 */
public class MgmtOperations {
	String user = "";
	String status = "";
	String detail = "";

	public MgmtOperations(String user, String status, String detail) {
		this.user = user;
		this.status = status;
		this.detail = detail;
	}

	public String getUser() {
		return user;
	}

	public String getStatus() {
		return status;
	}

	public String getDetail() {
		return detail;
	}
}

package com.garvitro.rxtab.model;

public enum AccountType {
	/**
	 * getId is the value kept in account.account_type.
	 */
	INCOME(1), EXPENSES(2), OTHER(3);

	private final int id;

	private AccountType(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	/**
	 * Returns null for a null or unknown id.
	 */
	public static AccountType getById(Integer id) {
		if (id != null) {
			for (AccountType t : values()) {
				if (t.getId() == id) {
					return t;
				}
			}
		}
		return null;
	}
}

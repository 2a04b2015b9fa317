/*
 * Serializable customer record: internal id, back-end id, name, address, notes, a substitution
 * flag and an alert message with its response. The copy constructor duplicates all eight fields,
 * and getAlertMessageRequired tells whether an alert still waits for a response.
 */
package verdant.blueechidna.prototype.DataModels;

import java.io.Serializable;

public class Customer implements Serializable {

	private int CustomerId;
	private int BackEndId;
	private String Name;
	private String Address;
	private String Notes;
	private boolean AllowsSubstitution;
	public String AlertMessage;
	public String AlertResponse;

	/**
	 * Leaves AlertMessage and AlertResponse null, so a new customer has no pending alert until
	 * they are set.
	 */
	public Customer(int customerId, int backEndId, String name, String address, String notes, boolean allowsSubstitution) {
		this.CustomerId = customerId;
		this.BackEndId = backEndId;
		this.Name = name;
		this.Address = address;
		this.Notes = notes;
		this.AllowsSubstitution = allowsSubstitution;
	}

	/**
	 * Copies all eight fields, including the public alert pair the main constructor leaves null;
	 * the strings are immutable, so later setter calls on either object do not affect the other.
	 */
	public Customer(Customer customer) {
		CustomerId = customer.CustomerId;
		BackEndId = customer.BackEndId;
		Name = customer.Name;
		Address = customer.Address;
		Notes = customer.Notes;
		AllowsSubstitution = customer.AllowsSubstitution;
		AlertMessage = customer.AlertMessage;
		AlertResponse = customer.AlertResponse;
	}


	/**
	 * True only when AlertMessage is non-empty and AlertResponse is null or empty; message "Check
	 * credit" with response "" gives true, and any non-empty response gives false.
	 */
	public boolean getAlertMessageRequired(){
		return AlertMessage != null && AlertMessage.length() > 0 &&
				(AlertResponse == null || AlertResponse.length() == 0);
	}

	public int getCustomerId() {
		return CustomerId;
	}
	public void setCustomerId(int customerId) {
		CustomerId = customerId;
	}
	public int getBackEndId() {
		return BackEndId;
	}
	public void setBackEndId(int backEndId) {
		BackEndId = backEndId;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public String getAddress() {
		return Address;
	}
	public void setAddress(String address) {
		Address = address;
	}
	public String getNotes() {
		return Notes;
	}
	public void setNotes(String notes) {
		Notes = notes;
	}
	public boolean isAllowsSubstitution() {
		return AllowsSubstitution;
	}
	public void setAllowsSubstitution(boolean allowsSubstitution) {
		AllowsSubstitution = allowsSubstitution;
	}

}

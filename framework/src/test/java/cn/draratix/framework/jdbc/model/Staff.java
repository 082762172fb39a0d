/*
 * Maps the staff table for Hibernate and holds the create and update dates and users that the
 * audit aspect fills. The database generates staffId on insert. The two-argument constructor
 * leaves staffId unset so that save assigns it; tests set the id by hand only to update or replace
 * an existing row. Implementing Serializable lets the same object be stored in the caches.
 */
package cn.draratix.framework.jdbc.model;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * An annotated entity with the audit fields CommonFieldSetAop fills; also a MyBatis result type and a cached value.
 */
@Entity
@Table(name = "staff")
public class Staff implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "staff_id")
	private Integer staffId;

	@Column(name = "staff_name")
	private String staffName;

	private Integer age;

	@Column(name = "create_date")
	private Date createDate;

	@Column(name = "create_user")
	private String createUser;

	@Column(name = "update_date")
	private Date updateDate;

	@Column(name = "update_user")
	private String updateUser;

	public Staff() {
	}

	/**
	 * Leaves the id and the audit fields null for save and the aspect to fill.
	 */
	public Staff(String staffName, Integer age) {
		this.staffName = staffName;
		this.age = age;
	}

	public Integer getStaffId() {
		return staffId;
	}

	public void setStaffId(Integer staffId) {
		this.staffId = staffId;
	}

	public String getStaffName() {
		return staffName;
	}

	public void setStaffName(String staffName) {
		this.staffName = staffName;
	}

	public Integer getAge() {
		return age;
	}

	public void setAge(Integer age) {
		this.age = age;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public String getCreateUser() {
		return createUser;
	}

	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}

	public Date getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

	public String getUpdateUser() {
		return updateUser;
	}

	public void setUpdateUser(String updateUser) {
		this.updateUser = updateUser;
	}
}

/*
 * A JPA entity for the member table: id comes from the database's identity column on insert,
 * memberName maps to member_name and level to a column of its own name.
 */
package example;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "member")
public class Member implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until persisted; IDENTITY makes the insert run at once so the key can be read back.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;

	@Column(name = "member_name")
	private String memberName;

	private String level;

	/**
	 * JPA needs this no-argument constructor to build instances from rows.
	 */
	public Member() {
	}

	public Member(String memberName, String level) {
		this.memberName = memberName;
		this.level = level;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getMemberName() {
		return memberName;
	}

	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	@Override
	public String toString() {
		return id + " " + memberName + " (" + level + ")";
	}
}

/*
 * A staff group as an id paired with its display name.
 */
package com.syvaren.vo.staff;

public class GroupListVo{
    public int groupid;
    public String groupname;
}

/*
 * Fills audit fields on an entity just before it is saved or updated, and runs as AspectJ advice
 * that reads the target from the intercepted call's arguments. beforeSave stamps creation and
 * update dates with one timestamp. It fills creator and updater from WebUtils.getOperator() only
 * where they are empty. beforeUpdate stamps the update date and overwrites the updater whenever an
 * operator is present. Each accessor is tried in two spellings, lowercase and camel case, and each
 * reflective call sits in its own try, so any exception from one call is swallowed and the later
 * steps still run.
 */
package cn.draratix.framework.jdbc.hibernate3.aop;

import cn.draratix.framework.common.util.CheckUtils;
import cn.draratix.framework.common.util.DateUtils;
import cn.draratix.framework.common.util.ReflectUtils;
import cn.draratix.framework.web.struts2.util.WebUtils;

import java.util.Date;

import org.aspectj.lang.JoinPoint;

public class CommonFieldSetAop {

    public void beforeSave(JoinPoint joinPoint) {
        // The entity must be the first argument, and a call with no arguments fails here, outside
        // every try block.
        Object bean = joinPoint.getArgs()[0];
        // One timestamp is taken once and reused, so the creation and update dates of a new row
        // are identical.
        Date nowTime = DateUtils.getCurrentDate();
        try {
            ReflectUtils.doMethod(bean, "setCreatedate", nowTime);
        } catch (Exception e) {
        }
        try {
            ReflectUtils.doMethod(bean, "setCreateDate", nowTime);
        } catch (Exception e) {
        }
        // Starts as null so that a getter which is missing or fails counts as empty, and the
        // creator is then filled.
        String createuser = null;
        try {
            createuser = (String) ReflectUtils.doMethod(bean, "getCreateuser");
        } catch (Exception e) {
        }
        // An existing creator is kept; with no current operator the field is left untouched even
        // when empty.
        if (CheckUtils.isEmpty(createuser) && CheckUtils.isNotEmpty(WebUtils.getOperator())) {
            try {
                ReflectUtils.doMethod(bean, "setCreateuser", WebUtils.getOperator());
            } catch (Exception e) {
            }
        }
        String createUser = null;
        try {
            createUser = (String) ReflectUtils.doMethod(bean, "getCreateUser");
        } catch (Exception e) {
        }
        if (CheckUtils.isEmpty(createUser) && CheckUtils.isNotEmpty(WebUtils.getOperator())) {
            try {
                ReflectUtils.doMethod(bean, "setCreateUser", WebUtils.getOperator());
            } catch (Exception e) {
            }
        }
        // A new entity also gets its update fields set, so both pairs match at insert time.
        try {
            ReflectUtils.doMethod(bean, "setUpdatedate", nowTime);
        } catch (Exception e) {
        }
        try {
            ReflectUtils.doMethod(bean, "setUpdateDate", nowTime);
        } catch (Exception e) {
        }
        String updateuser = null;
        try {
            updateuser = (String) ReflectUtils.doMethod(bean, "getUpdateuser");
        } catch (Exception e) {
        }
        if (CheckUtils.isEmpty(updateuser) && CheckUtils.isNotEmpty(WebUtils.getOperator())) {
            try {
                ReflectUtils.doMethod(bean, "setUpdateuser", WebUtils.getOperator());
            } catch (Exception e) {
            }
        }
        String updateUser = null;
        try {
            updateUser = (String) ReflectUtils.doMethod(bean, "getUpdateUser");
        } catch (Exception e) {
        }
        if (CheckUtils.isEmpty(updateUser) && CheckUtils.isNotEmpty(WebUtils.getOperator())) {
            try {
                ReflectUtils.doMethod(bean, "setUpdateUser", WebUtils.getOperator());
            } catch (Exception e) {
            }
        }
    }

    public void beforeUpdate(JoinPoint joinPoint) {
        // Here the entity is the last argument, unlike beforeSave, so calls that pass an id or
        // other values first still reach the bean.
        Object bean = joinPoint.getArgs()[joinPoint.getArgs().length - 1];
        Date nowTime = DateUtils.getCurrentDate();
        try {
            ReflectUtils.doMethod(bean, "setUpdatedate", nowTime);
        } catch (Exception e) {
        }
        try {
            ReflectUtils.doMethod(bean, "setUpdateDate", nowTime);
        } catch (Exception e) {
        }
        // The current value is not checked, so the updater is overwritten on every update when an
        // operator is known.
        if (CheckUtils.isNotEmpty(WebUtils.getOperator())) {
            try {
                ReflectUtils.doMethod(bean, "setUpdateuser", WebUtils.getOperator());
            } catch (Exception e) {
            }
        }
        if (CheckUtils.isNotEmpty(WebUtils.getOperator())) {
            try {
                ReflectUtils.doMethod(bean, "setUpdateUser", WebUtils.getOperator());
            } catch (Exception e) {
            }
        }
    }
}

/*
 * Marks a field that CheckUtils.checkNotNull requires to be non-empty; runtime retention lets
 * reflection read it.
 */
package cn.draratix.framework.common.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 必填字段
 * <p>
 * value is the field's display label, put into the message of a failed check.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface NotNull {

	String value();
}

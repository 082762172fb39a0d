/*
 * Runtime-visible field marker that BindInterceptor looks for to pick which action fields to fill
 * from the request.
 */
package cn.draratix.framework.web.struts2.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = { ElementType.FIELD })
public @interface Model {

}

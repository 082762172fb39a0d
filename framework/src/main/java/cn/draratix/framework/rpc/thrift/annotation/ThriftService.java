/*
 * Runtime-visible annotation for classes, carrying an optional string value that defaults to an
 * empty string.
 */
package cn.draratix.framework.rpc.thrift.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ThriftService {

String value() default "";

}

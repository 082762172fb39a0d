/*
 * Contract for exceptions that expose a name and a message.
 */
package cn.draratix.framework.exception;

/**
 * 异常基类
 *
 *
 */
public interface BaseException {

    String getName();

    String getMessage();
}

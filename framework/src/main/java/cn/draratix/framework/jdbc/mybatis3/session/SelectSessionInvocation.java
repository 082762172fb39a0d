package cn.draratix.framework.jdbc.mybatis3.session;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SelectSessionInvocation implements InvocationHandler {
    private SelectSessionFactory sessionFactory;

    public SelectSessionInvocation(SelectSessionFactory sessionFactory) {
        this.sessionFactory = sessionFactory;
    }

    /**
     * Every proxied call opens its own session and always closes it in finally, even on
     * exceptions. No session state is shared between calls.
     */
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        SelectSession selectSession = sessionFactory.openSession();
        try {
            // Exceptions thrown by the session arrive wrapped in InvocationTargetException and are
            // unwrapped, so callers get the session's own exception.
            return method.invoke(selectSession, args);
        } catch (InvocationTargetException e) {
            throw e.getTargetException();
        } finally {
            selectSession.close();
        }
    }
}

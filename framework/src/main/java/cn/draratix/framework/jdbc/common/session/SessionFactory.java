package cn.draratix.framework.jdbc.common.session;

/**
 * 构建SessionFactory的抽象接口
 *
 *
 */
public interface SessionFactory {

    /**
     * The return type is Object so any ORM's factory type fits.
     */
    public Object buildSessionFactory() throws Exception;
}

/*
 * Base class for DAOs built on Spring's DaoSupport, whose afterPropertiesSet calls checkDaoConfig,
 * requiring a selectSessionFactory, and then initDao, which wraps that factory in a
 * SelectSessionTemplate.
 */
package cn.draratix.framework.jdbc.mybatis3.support;

import cn.draratix.framework.jdbc.mybatis3.session.SelectSession;
import cn.draratix.framework.jdbc.mybatis3.session.SelectSessionFactory;
import cn.draratix.framework.jdbc.mybatis3.session.SelectSessionTemplate;

import org.springframework.dao.support.DaoSupport;

public class MyBatisDaoSupport extends DaoSupport {
    private SelectSession selectSession;
    private SelectSessionFactory selectSessionFactory;

    protected void checkDaoConfig() throws IllegalArgumentException {
        if(selectSessionFactory == null) {
            throw new IllegalArgumentException("must set selectSessionFactory bean.");
        }
    }


    /**
     * Does nothing; sessions are closed per call by the template.
     */
    @Deprecated
    public void close() {

    }

    /**
     * @return select query session
     */
    public SelectSession getMyBatisTemplate() {
        // Null until initDao has run during Spring initialisation of the bean.
        return this.selectSession;
    }


    protected void initDao() throws Exception {
        selectSession = new SelectSessionTemplate(selectSessionFactory);
    }

    public void setSelectSessionFactory(SelectSessionFactory selectSessionFactory) {
        this.selectSessionFactory = selectSessionFactory;
    }
}

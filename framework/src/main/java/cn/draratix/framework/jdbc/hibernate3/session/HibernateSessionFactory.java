/*
 * Builds the Hibernate session factory from annotated classes in packagesToScan and from hbm.xml
 * files matched by propertiesPath. Once the factory is built, every mapped entity's table name and
 * class are recorded in HibernateStaticInfo for lookup elsewhere.
 */
package cn.draratix.framework.jdbc.hibernate3.session;

import cn.draratix.framework.common.util.IOUtils;
import cn.draratix.framework.jdbc.common.session.SessionFactory;

import java.util.Map;

import org.hibernate.metadata.ClassMetadata;
import org.hibernate.persister.entity.AbstractEntityPersister;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.core.io.Resource;
import org.springframework.orm.hibernate3.annotation.AnnotationSessionFactoryBean;

public class HibernateSessionFactory extends AnnotationSessionFactoryBean implements SessionFactory, InitializingBean {

    protected String propertiesPath = "**/*.hbm.xml";

    protected String[] packagesToScan = { "*" };

    @Override
    public void afterPropertiesSet() throws Exception {
        // The parent builds the session factory here, so metadata can only be read after this
        // call.
        super.afterPropertiesSet();
        Map<String, ClassMetadata> cmm = getSessionFactory().getAllClassMetadata();
        // Keys are entity names; Class.forName requires each to be a loadable class name, and each
        // persister must be an AbstractEntityPersister.
        for (String clazz : cmm.keySet()) {
            AbstractEntityPersister cm = (AbstractEntityPersister) cmm.get(clazz);
            Class<?> tableClass = Class.forName(clazz);
            HibernateStaticInfo.putTableAndClass(cm.getTableName(), tableClass);
            HibernateStaticInfo.putClassAndTable(tableClass, cm.getTableName());
            HibernateStaticInfo.addClassMetadata(cm);
        }
    }

    @Override
    public org.hibernate.SessionFactory buildSessionFactory() throws Exception {
        // The locally stored packages are handed to the parent only now, at build time, which is
        // why the setter below stores without delegating.
        super.setPackagesToScan(packagesToScan);
        Resource[] res = IOUtils.loadResource(propertiesPath);
        // With no matching mapping files, no locations are set and only scanned annotated classes
        // are mapped.
        if (res != null && res.length > 0) {
            super.setMappingLocations(res);
        }
        return super.buildSessionFactory();
    }

    public String[] getPackagesToScan() {
        return packagesToScan;
    }

    public String getPropertiesPath() {
        return propertiesPath;
    }

    @Override
    public void setPackagesToScan(String... packagesToScan) {
        this.packagesToScan = packagesToScan;
    }

    public void setPropertiesPath(String propertiesPath) {
        this.propertiesPath = propertiesPath;
    }
}

/*
 * Loads exception definitions from XML resources into one flat list of OneModel entries, each
 * renamed to carry its group name as a prefix. The constructor stores the paths and loads at once.
 * doLoad resolves the paths to resources and maps each resource to an ExceptionModel. init then
 * checks the model at each level and appends the entries. The list is only ever appended to, so
 * calling doLoad again adds the same entries a second time.
 */
package cn.draratix.framework.exception.config;

import cn.draratix.framework.common.util.CheckUtils;
import cn.draratix.framework.common.util.IOUtils;
import cn.draratix.framework.common.util.LogUtils;
import cn.draratix.framework.common.util.XmlUtils;
import cn.draratix.framework.exception.config.model.ExceptionModel;
import cn.draratix.framework.exception.config.model.GroupModel;
import cn.draratix.framework.exception.config.model.OneModel;

import java.util.ArrayList;
import java.util.List;

import org.springframework.core.io.Resource;

/**
 * 配置管理器
 *
 *
 */
public class ConfigManager {

    /**
     * Shared result of every load; getConfig returns this same list, not a copy.
     */
    protected List<OneModel> exceptionList = new ArrayList<OneModel>(); // 异常列表

    protected List<String> configPaths;

    public ConfigManager(List<String> configPaths) throws Exception {
        this.configPaths = configPaths;
        doLoad();
    }

    public void doLoad() throws Exception {
        Resource[] resources = IOUtils.loadResource(configPaths);

        // A null array is rejected, while an empty one loads nothing without error.
        if (resources == null) {
            throw new Exception("未能找到配置文件【" + configPaths + "】！");
        }

        for (Resource re : resources) {
            init(XmlUtils.toObject(re, ExceptionModel.class));
        }
    }

    public List<OneModel> getConfig() {
        return this.exceptionList;
    }

    public List<String> getConfigPaths() {
        return this.configPaths;
    }

    protected void init(ExceptionModel exception) {
        LogUtils.info("开始初始化异常配置：exception=" + exception);

        CheckUtils.checkNotNull(exception, "%s必须设置！");

        // A group list of null is refused above: checkNotNull checks the NotNull fields of the model.
        for (GroupModel group : exception.getGroup()) {
            CheckUtils.checkNotNull(group, "%s必须设置！");

            for (OneModel one : group.getOne()) {
                CheckUtils.checkNotNull(one, "%s必须设置！");

                // Example: group user with entry notFound is stored as user.notFound; the OneModel
                // itself is changed in place.
                one.setName(group.getName() + "." + one.getName());

                this.exceptionList.add(one);
            }
        }
    }

    /**
     * Changing the paths does not reload; call doLoad afterwards to read them.
     */
    public void setConfigPaths(List<String> configPaths) {
        this.configPaths = configPaths;
    }
}

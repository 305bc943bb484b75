/*
 * Loads template groups from TemplateManager and finds the Cloud group through
 * LocalTemplateManager with the keyword "cloud". It then parses that group's first template from
 * the bundled path config/template/Template<id>.json.
 */
package com.prilaren.instories.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.prilaren.instories.configmodel.TemplateGroup;
import com.prilaren.instories.parser.TemplateJsonParser;
import com.prilaren.instories.template.entity.Template;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Template data from the bundled configs: the groups load, a search by keyword finds its group,
 * and a group's template parses into its elements.
 */
@RunWith(RobolectricTestRunner.class)
public class TemplateDataTest {

    @Test
    public void groupsLoadAreFoundByKeywordAndTheirTemplatesParse() {
        List<TemplateGroup> groups = TemplateManager.getInstance().getTemplateGroups();
        // More than one group is required, so a config with a single group fails here.
        assertTrue(groups.size() > 1);

        // The lowercase keyword must return the group named "Cloud" first; false is passed as it
        // stands.
        List<TemplateGroup> found = LocalTemplateManager.getInstance().getGroupsByCategory("cloud", false);
        assertEquals("Cloud", found.get(0).groupName);

        int templateId = found.get(0).templateIds.get(0);
        // The path is built from the group's first template id, e.g. id 5 gives
        // config/template/Template5.json; the true flag is passed as it stands.
        Template template = TemplateJsonParser.parseTemplate("config/template/Template" + templateId + ".json", true);
        assertEquals(templateId, template.templateId);
        // The parsed template must carry the same id and at least one element.
        assertFalse(template.elements.isEmpty());
    }
}

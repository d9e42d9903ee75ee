/*
 * Loads every AI field-mapping row from hspm_aifieldmap and groups them by certificate type.
 * Callers can then look up the mapping rules for one card type by its certtype string.
 */
package kd.hr.hspm.business.domain.airecognition.entity.impl;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hspm.business.domain.airecognition.entity.ICertAiFieldMapService;

/**
 * name: CertAiFieldMapServiceImpl
 * description: AI识别规则mapping
 */
public class CertAiFieldMapServiceImpl implements ICertAiFieldMapService {
    private final HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("hspm_aifieldmap");
    @Override
    public Map<String, List<DynamicObject>> queryFieldMapByCertType() {
        DynamicObject[] dyns = hrBaseServiceHelper.queryOriginalArray("certtype,ai_key,ai_name,ai_fieldtype,billkey,billname,billfieldtype, mappingtype", new QFilter[0]);
        // Each call reads the whole table, since the filter array is empty; rows sharing a
        // certtype keep their query order within their list.
        return Arrays.stream(dyns).collect(Collectors.groupingBy(dyn -> dyn.getString("certtype")));
    }
}

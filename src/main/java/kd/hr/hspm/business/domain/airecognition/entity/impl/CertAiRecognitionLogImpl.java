/*
 * Persists and reads AI certificate-recognition log rows in hspm_aicertlog, each tied to a
 * document by dataid and to one recognition by uid. Both save paths end in doSaveCertLog, which
 * turns maps of recognition results into rows. The String overload parses a JSON list and replaces
 * all rows of the document, while the List overload only adds rows. Deletion works either by
 * dataid or by a list of uids.
 */
package kd.hr.hspm.business.domain.airecognition.entity.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hspm.business.domain.airecognition.entity.ICertAiRecognitionLog;

/**
 * name: CertAiRecognitionLogImpl
 * description: 证件识别日志实现类
 */
public class CertAiRecognitionLogImpl implements ICertAiRecognitionLog {

    private final HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("hspm_aicertlog");
    @Override
    public void saveAiCertLog(Long dataId, String aiLogCache) {
        // An empty cache string returns at once, leaving the document's existing rows in place.
        if(HRStringUtils.isEmpty(aiLogCache)){
            return ;
        }
        QFilter filter = new QFilter("dataid", "=", dataId);
        // Deleting first means the rows written below are the only ones left for this dataid.
        hrBaseServiceHelper.deleteByFilter(new QFilter[]{filter});
        List<Map<String,Object>> cacheList = SerializationUtils.fromJsonString(aiLogCache,List.class);
        /**
         * 以下代码生成Aicertlog数据
         */
        doSaveCertLog(dataId,cacheList);
    }

    @Override
    public void deleteAiCertLog(Long dataId) {
        // A null or zero id deletes nothing, so no filter on dataid zero is ever issued.
        if(dataId == null || dataId == 0L){
            return;
        }
        QFilter filter = new QFilter("dataid", "=", dataId);
        hrBaseServiceHelper.deleteByFilter(new QFilter[]{filter});
    }

    @Override
    public List<DynamicObject> saveAiCertLog(Long dataId, List<Map<String, Object>> aiResultList) {
        /**
         * 以下代码生成Aicertlog数据
         */
        return doSaveCertLog(dataId, aiResultList);
    }

    private List<DynamicObject> doSaveCertLog(Long dataId, List<Map<String, Object>> cacheList) {
        // Null or empty input saves nothing and returns an immutable empty list.
        if(HRCollUtil.isEmpty(cacheList)){
            return Collections.emptyList();
        }
        List<DynamicObject> aiLogs = new ArrayList<>(cacheList.size());
        for(Map<String,Object> cacheMap : cacheList){
            String certType = (String) cacheMap.get("certtype");
            String url = (String) cacheMap.get("url");
            String responseData = (String) cacheMap.get("responsedata");
            String attachName = (String) cacheMap.get("attachname");
            String uid = (String) cacheMap.get("uid");
            // A map without a success entry is recorded as successful.
            boolean success = (boolean) cacheMap.getOrDefault("success", Boolean.TRUE);
            String errorMsg = (String) cacheMap.get("errormsg");
            DynamicObject log = assembleAiCertLog(dataId, certType, uid);
            // responsedata keeps at most 255 characters while responsedata_tag always holds the
            // full text: a 300-character response stores its first 255 characters in responsedata
            // and all 300 in responsedata_tag.
            if (responseData != null && responseData.length() > 255) {
                log.set("responsedata", responseData.substring(0, 255));
                log.set("responsedata_tag", responseData);
            } else {
                log.set("responsedata", responseData);
                log.set("responsedata_tag", responseData);
            }
            log.set("attachname", attachName);
            log.set("success", success);
            log.set("errormsg", errorMsg);
            log.set("url", url);
            aiLogs.add(log);
        }
        // All rows are saved in one call, and the returned list holds those same objects.
        hrBaseServiceHelper.save(aiLogs.toArray(new DynamicObject[0]));
        return aiLogs;
    }

    @Override
    public DynamicObject[] queryAiCertLogByDataId(Long dataId) {
        QFilter filter = new QFilter("dataid", "=", dataId);
        DynamicObject[] certlogs = hrBaseServiceHelper.queryOriginalArray("dataid,responsedata,responsedata_tag,errormsg,certtype,uid,url,attachname,success"
                ,new QFilter[]{filter});
        return certlogs;
    }

    @Override
    public DynamicObject[] queryAiCertLogByDataId(List<Long> dataIdList) {
        // Both query overloads read the same nine fields, differing only in = versus in on dataid.
        QFilter filter = new QFilter("dataid", "in", dataIdList);
        DynamicObject[] certlogs = hrBaseServiceHelper.queryOriginalArray("dataid,responsedata,responsedata_tag,errormsg,certtype,uid,url,attachname,success"
                ,new QFilter[]{filter});
        return certlogs;
    }

    @Override
    public void deleteAiCertLogByUid(List<String> uidList) {
        // Removes every row whose uid is in the list, across all documents.
        QFilter qFilter = new QFilter("uid", "in", uidList);
        hrBaseServiceHelper.deleteByFilter(new QFilter[]{qFilter});
    }


    private DynamicObject assembleAiCertLog(long dataId, String certType, String uid) {
        // Builds an empty row from the entity's metadata and fills only the key fields;
        // doSaveCertLog sets the rest.
        DynamicObject log = hrBaseServiceHelper.generateEmptyDynamicObject();
        log.set("dataid", dataId);
        log.set("certtype", certType);
        log.set("uid", uid);
        return log;
    }

}

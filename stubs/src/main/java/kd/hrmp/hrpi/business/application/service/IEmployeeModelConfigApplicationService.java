/* Stand-in of the platform for running here: the hrpi module's employee-model configuration, rows of standin_employeemodel (entitynumber, employeemodel, employeefield, assignmentfield, version). */
package kd.hrmp.hrpi.business.application.service;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hrmp.hrpi.common.constants.dto.EmployeeModelConfigDTO;
import standin.Store;

public interface IEmployeeModelConfigApplicationService {

    static IEmployeeModelConfigApplicationService getInstance() {
        return new IEmployeeModelConfigApplicationService() {
        };
    }

    default List<EmployeeModelConfigDTO> listAllConfig() {
        return Arrays.stream(Store.load("standin_employeemodel", null, null)).map(row -> {
            EmployeeModelConfigDTO config = new EmployeeModelConfigDTO();
            config.setEntityNumber(row.getString("entitynumber"));
            config.setEmployeeModel(row.getString("employeemodel"));
            config.setEmployeeField(row.getString("employeefield"));
            config.setAssignmentField(row.getString("assignmentfield"));
            config.setVersion(row.getString("version"));
            return config;
        }).collect(Collectors.toList());
    }

    default EmployeeModelConfigDTO queryConfigByEntityNumber(String entityNumber) {
        return listAllConfig().stream().filter(config -> entityNumber.equals(config.getEntityNumber())).findFirst().orElse(null);
    }
}

/*
 * Binds the inherited base HR domain service behaviour to the hspm_fileviewconfig entity through
 * the EntityNumber annotation and adds no members.
 */
package kd.hr.hspm.business.domain.multiviewconfig.impl;

import kd.hr.hbp.business.domain.base.service.annotation.EntityNumber;
import kd.hr.hspm.business.domain.multiviewconfig.IMulViewConfigDomainService;
import kd.hrmp.hrpi.business.domain.base.service.abs.AbstractHRBaseDomainService;

@EntityNumber("hspm_fileviewconfig")
public class MulViewConfigDomainServiceImpl extends AbstractHRBaseDomainService implements IMulViewConfigDomainService {

}

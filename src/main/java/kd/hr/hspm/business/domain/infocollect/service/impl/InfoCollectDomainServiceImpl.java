/*
 * Binds the inherited base HR domain service behaviour to the hspm_infocollect entity through the
 * EntityNumber annotation and adds no members.
 */
package kd.hr.hspm.business.domain.infocollect.service.impl;

import kd.hr.hbp.business.domain.base.service.annotation.EntityNumber;
import kd.hr.hspm.business.domain.infocollect.service.IInfoCollectDomainService;
import kd.hrmp.hrpi.business.domain.base.service.abs.AbstractHRBaseDomainService;

@EntityNumber("hspm_infocollect")
public class InfoCollectDomainServiceImpl extends AbstractHRBaseDomainService implements IInfoCollectDomainService {
}

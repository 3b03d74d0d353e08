package kd.hr.hlcm.mservice.api;

/**
 * 功能描述：员工信息变动时更新人员档案的微服务
 */
public interface IEmployeeToErmanUpdateService {
}

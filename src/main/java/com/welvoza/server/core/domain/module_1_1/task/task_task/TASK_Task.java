/*
 * Task record with only base id and name; COMM_EMail can link one as processtask.
 */
package com.welvoza.server.core.domain.module_1_1.task.task_task;

import com.welvoza.server.core.domain.module_1_1.system.base.base_object.BASE_Object;

public class TASK_Task extends BASE_Object {
}

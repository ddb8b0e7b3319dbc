/*
 * In-memory store of tasks, kept in first-save order like the other repositories.
 */
package com.welvoza.server.core.repository.module_1_1.task.task_task;

import com.welvoza.server.core.domain.module_1_1.task.task_task.TASK_Task;
import com.welvoza.server.core.repository.CockpitMemoryRepository;

import org.springframework.stereotype.Repository;

@Repository
public class TASK_TaskRepository extends CockpitMemoryRepository<TASK_Task> {
}

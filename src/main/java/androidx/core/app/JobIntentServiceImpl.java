/*
 * Sits in this package so it can override the package-private dequeueWork, turning a
 * SecurityException raised while dequeuing into a null work item.
 */
package androidx.core.app;

/**
 * 自定义JobIntentService：重写dequeueWork()并捕获SecurityException，
 * 出现该异常时视为没有待处理的任务。
 */
public abstract class JobIntentServiceImpl extends JobIntentService {

    @Override
    GenericWorkItem dequeueWork() {
        GenericWorkItem generic = null;
        try {
            generic = super.dequeueWork();
        } catch (SecurityException e) {
            // 忽略异常，返回null
        }
        return generic;
    }

}

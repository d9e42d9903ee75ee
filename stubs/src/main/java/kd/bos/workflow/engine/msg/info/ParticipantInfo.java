/* Stand-in of the platform for running here: a participant of a to-do. */
package kd.bos.workflow.engine.msg.info;

public class ParticipantInfo {

    private final Long userId;

    public ParticipantInfo(Long userId) {
        this.userId = userId;
    }

    public Long getUserId() {
        return userId;
    }
}

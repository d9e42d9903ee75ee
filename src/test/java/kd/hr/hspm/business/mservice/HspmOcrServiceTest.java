/*
 * Exercises the OCR service from ServiceFactory against the ai.json data. It covers an ID-card
 * read of a stored image, the business exception for an image that cannot be read, face detection
 * that answers with the person's data, and the 401 answer when the client secret is wrong. Each
 * test starts from a reset host and freshly loaded data.
 */
package kd.hr.hspm.business.mservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.exception.KDBizException;
import kd.hr.hspm.business.ServiceFactory;
import kd.hr.hspm.business.TestData;
import kd.hr.hspm.common.entity.ocr.AlgoResultData;
import standin.Host;

class HspmOcrServiceTest {

    /**
     * JUnit makes a new test instance for each test method by default, so nothing is carried
     * between tests through this field.
     */
    private final IHspmOcrService service = ServiceFactory.getService(IHspmOcrService.class);

    @BeforeEach
    void seed() {
        Host.reset();
        TestData.load("ai.json");
    }

    @Test
    void aStoredImageIsReadByTheOcrService() {
        AlgoResultData result = service.distinguishOcrImage("hspm_percre_e", "idcard", "/img/face.png");

        assertEquals(0, result.getErrorCode());
        assertEquals("Li Lei", ((Map<?, ?>) result.getData()).get("name"));
    }

    @Test
    void anUnreadableImageFailsTheOcr() {
        KDBizException error = assertThrows(KDBizException.class, () -> service.distinguishOcrImage("hspm_percre_e", "idcard", "/img/none.png"));

        assertEquals("OCR识别异常。", error.getMessage());
    }

    @Test
    void faceDetectionIsASignedPostAnsweredFromTheImage() {
        AlgoResultData result = service.detectFaceImage("/img/face.png");

        assertEquals(0, result.getErrorCode());
        assertEquals("110101199001011234", ((Map<?, ?>) result.getData()).get("idNo"));
    }

    @Test
    void faceDetectionWithAWrongSecretIsRefused() {
        // The 401 expectation relies on the service taking its client secret from this JVM-wide
        // system property when it is called.
        System.setProperty("hr.ocr.client.secret", "wrong");

        assertEquals(401, service.detectFaceImage("/img/face.png").getErrorCode());
    }
}

/*
 * Command-line example that starts a Spring context from SmsClientConfig, takes the SmsClient bean
 * and sends one message, printing the returned random or the failure code and message.
 */
import com.valleto.sms.client.SmsClient;
import com.valleto.sms.client.config.SmsClientConfig;
import com.valleto.sms.client.exceptions.SmsClientException;

import java.util.Arrays;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * 示例: 发送一条短信 参数 random mobile templateId [args...]
 */
public class SendSms {

    public static void main(String[] args) {
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(SmsClientConfig.class)) {
            SmsClient smsClient = context.getBean(SmsClient.class);
            // Arguments are random, mobile, templateId, then template args. Exactly three
            // arguments give an empty args array. Fewer throw ArrayIndexOutOfBoundsException and a
            // non-numeric templateId throws NumberFormatException, and neither is caught here.
            System.out.println(smsClient.sendSms(args[0], args[1], Long.valueOf(args[2]), Arrays.copyOfRange(args, 3, args.length)));
        } catch (SmsClientException e) {
            System.out.println(e.getCode() + ": " + e.getMessage());
        }
    }
}

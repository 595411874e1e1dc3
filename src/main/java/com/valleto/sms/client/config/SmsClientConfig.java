/*
 * Spring configuration that scans the client package, so SmsClient is registered, and supplies the
 * RestTemplate it injects by the bean name smsClientTemplate. Both property files are optional.
 * The file under LVJINSUO_HOME is declared later and wins for keys both define.
 */
package com.valleto.sms.client.config;

import java.util.ArrayList;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;
import org.springframework.context.annotation.PropertySources;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;

@Configuration
@ComponentScan("com.valleto.sms.client")
@PropertySources({@PropertySource(value = "classpath:/lyun/client/sms.properties", ignoreResourceNotFound = true), @PropertySource(value = "file://${LVJINSUO_HOME}/conf/lyun/client/sms.properties", ignoreResourceNotFound = true)})
public class SmsClientConfig {

    @Bean
    public RestTemplate smsClientTemplate() {
        RestTemplate restTemplate = new RestTemplate();
        // Replaces the default converters with Jackson alone, so request maps are written as JSON
        // and replies are read into the support classes.
        restTemplate.setMessageConverters(new ArrayList<HttpMessageConverter<?>>(){{
            add( new MappingJackson2HttpMessageConverter());
        }});
        return restTemplate;
    }
}

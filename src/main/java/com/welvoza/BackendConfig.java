package com.welvoza;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;

/** Creates the back end's beans; system properties override application.properties. */
@Configuration
@ComponentScan("com.welvoza")
@PropertySource("classpath:application.properties")
public class BackendConfig {
}

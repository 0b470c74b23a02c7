/*
 * Boots an application in a fixed order. It builds the environment from the class and arguments
 * and lets SPI post-processors and then initializers adjust it. It then creates the context,
 * stores it in SpringUtils and initializes it for the base packages. Next it calls
 * ApplicationRunner beans and announces startup. A JVM shutdown hook later runs ShutdownHook beans
 * and then destroys the context.
 */
package com.github.valnorex.springx.boot;

import com.github.valnorex.springx.context.ApplicationContext;
import com.github.valnorex.springx.context.SimpleApplicationContext;
import com.github.valnorex.springx.context.SimpleApplicationContextInitializer;
import com.github.valnorex.springx.context.env.Environment;
import com.github.valnorex.springx.context.env.EnvironmentPostProcessor;
import com.github.valnorex.springx.context.event.StartedApplicationEvent;
import com.github.valnorex.springx.log.Logger;
import com.github.valnorex.springx.log.LoggerFactory;
import com.github.valnorex.springx.utils.AnnotationUtils;
import com.github.valnorex.springx.utils.Assert;
import com.github.valnorex.springx.utils.ExceptionUtils;
import com.github.valnorex.springx.utils.SpiUtils;
import com.github.valnorex.springx.utils.SpringUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 启动带 @SpringBootApplication 注解的应用
 */
public class SpringApplication {

    private static final Logger log = LoggerFactory.getLogger(SpringApplication.class);

    /**
     * 加载环境，执行 EnvironmentPostProcessor 和 ApplicationInitializer 服务，创建上下文，
     * 执行 ApplicationRunner bean，注册关闭钩子，最后发布 StartedApplicationEvent
     */
    public static ApplicationContext run(Class<?> applicationClass, String... args) {
        long start = System.currentTimeMillis();
        SpringBootApplication application = AnnotationUtils.findAnnotation(applicationClass, SpringBootApplication.class);
        // Fails before any environment or service work when the class lacks the annotation.
        Assert.notNull(application, applicationClass.getName() + " is not annotated with @SpringBootApplication");
        CommandLineArgument commandLineArgument = new CommandLineArgument(args);
        Environment environment = new Environment(applicationClass, commandLineArgument);
        try {
            // Post-processors all run before any initializer, so initializers see the adjusted
            // environment.
            for (EnvironmentPostProcessor postProcessor : SpiUtils.findServices(EnvironmentPostProcessor.class)) {
                postProcessor.postProcessEnvironment(environment);
            }
            for (ApplicationInitializer initializer : SpiUtils.findServices(ApplicationInitializer.class)) {
                initializer.initialize(environment, commandLineArgument);
            }

            // With no basePackages, scanning starts at the application class's package;
            // ExampleApplication, for example, gives com.github.valnorex.springx.example.
            List<String> basePackages = application.basePackages().length > 0
                    ? Arrays.asList(application.basePackages())
                    : Collections.singletonList(applicationClass.getPackage().getName());
            SimpleApplicationContext applicationContext = new SimpleApplicationContext(environment);
            // The context is stored before initialize is called, so it is already there while
            // beans are set up.
            SpringUtils.putApplicationContext(applicationContext);
            new SimpleApplicationContextInitializer(basePackages).initialize(applicationContext);

            // Runners execute only after initialization, in the order the context holds the beans.
            for (ApplicationRunner runner : applicationContext.getBeansOfType(ApplicationRunner.class).values()) {
                runner.run(applicationContext, commandLineArgument);
            }
            // The hook is only registered here and runs at JVM exit: ShutdownHook beans first,
            // then destroy.
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                for (ShutdownHook shutdownHook : applicationContext.getBeansOfType(ShutdownHook.class).values()) {
                    shutdownHook.shutdown(applicationContext, commandLineArgument);
                }
                applicationContext.destroy();
            }, "springxShutdownHook"));
            applicationContext.publishEvent(new StartedApplicationEvent(applicationContext));
            log.info("{} started in {} ms", environment.getApplicationName(),
                    System.currentTimeMillis() - start);
            return applicationContext;
        } catch (Exception e) {
            // Failures leave through ExceptionUtils.unchecked, which is why run declares no
            // checked exceptions.
            throw ExceptionUtils.unchecked(e);
        }
    }
}

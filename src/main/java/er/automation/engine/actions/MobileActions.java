/*
 * Performs Appium UI steps for mobile tests: waiting for elements, clicking, typing, reading and
 * asserting text, scrolling, and checking visibility, enabled state, presence and absence. Most
 * lookups go through a fluent wait that polls every 2 seconds for up to 16 seconds, and a timeout
 * surfaces as an exception that fails the step. Input text usually passes through
 * AutomationUtils.getTestData first. Successful actions save a screenshot into a folder named
 * after the driver session. Text that is read back is also stored in the shared test context under
 * a caller-given key, so later steps can use it.
 */
package er.automation.engine.actions;

import er.automation.engine.helpers.AutomationUtils;
import er.automation.engine.helpers.Constant;
import er.automation.engine.setup.Step;

import io.appium.java_client.AppiumBy;
import io.appium.java_client.AppiumDriver;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.junit.Assert;
import org.openqa.selenium.By;
import org.openqa.selenium.NoSuchElementException;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.FluentWait;

/**
 * This class consists of appium related actions
 */
public class MobileActions extends Step {

    static Logger log = LogManager.getLogger(MobileActions.class);

    /**
     * Fluent-wait timeout in seconds; with the 2-second polling below, that gives about eight
     * checks before a TimeoutException.
     */
    static final long DEFAULT_FW = 16;
    static final long DEFAULT_POLLING_TIME = 2;

    public AppiumDriver appiumDriver;

    public MobileActions(AppiumDriver appiumDriver) {
        this.appiumDriver = appiumDriver;
    }

    /**
     * Succeeds once the element exists in the page hierarchy, even if it is not displayed.
     * NoSuchElementException is ignored between polls, so only the overall timeout ends the wait.
     */
    public WebElement waitForPresenceOfElementLocated(By by) {
        FluentWait<AppiumDriver> fw = new FluentWait<>(appiumDriver)
                .withTimeout(Duration.ofSeconds(DEFAULT_FW))
                .pollingEvery(Duration.ofSeconds(DEFAULT_POLLING_TIME))
                .ignoring(NoSuchElementException.class);

        return fw.until(ExpectedConditions.presenceOfElementLocated(by));
    }

    /**
     * Stricter than the presence wait: the element must also be displayed before it is returned.
     */
    public WebElement waitForVisibilityOfElementLocated(By by) {
        FluentWait<AppiumDriver> fw = new FluentWait<>(appiumDriver)
                .withTimeout(Duration.ofSeconds(DEFAULT_FW))
                .pollingEvery(Duration.ofSeconds(DEFAULT_POLLING_TIME))
                .ignoring(NoSuchElementException.class);

        return fw.until(ExpectedConditions.visibilityOfElementLocated(by));
    }

    /**
     * If the thread is interrupted, the message is logged and the method returns early instead of
     * throwing, so the pause may be shorter than requested.
     */
    public void waitForSeconds(long seconds) {
        try {
            Thread.sleep(TimeUnit.SECONDS.toMillis(seconds));
        } catch (InterruptedException e) {
            log.info(e.getMessage());
        }
    }

    public void click(By by) throws Exception {
        WebElement we = waitForPresenceOfElementLocated(by);
        we.click();
        takeScreenShot();
    }

    public void clicksByResourceId(String resourceId) {
        resourceId = AutomationUtils.getTestData(resourceId);
        // The resource-id is matched with contains, so a partial id such as "login" also matches
        // "com.app:id/login_button"; the first match in document order is clicked.
        WebElement we = waitForPresenceOfElementLocated(By.xpath("//*[contains(@resource-id, '" + resourceId + "')]"));
        we.click();
        takeScreenShot();
    }

    public void clicksByText(String text) {
        text = AutomationUtils.getTestData(text);
        WebElement we = waitForPresenceOfElementLocated(By.xpath("//*[contains(@name, '" + text + "')]"));
        we.click();
        takeScreenShot();
    }

    /**
     * Makes up to count attempts and never fails the step. A lookup exception causes a 1-second
     * pause before the next attempt. An element that is found but hidden moves straight to the
     * next attempt without pausing. A count of 0 does nothing.
     */
    public void waitAndClickIfAvailable(By by, int count) {
        for (int i = 0; i < count; i++) {
            try {
                if (getMobileActions().appiumDriver.findElement(by).isDisplayed()) {
                    WebElement we = getMobileActions().appiumDriver.findElement(by);
                    we.click();
                    takeScreenShot();
                    break;
                }
            } catch (Exception e) {
                getMobileActions().waitForSeconds(1L);
            }
        }
    }

    public void type(String text, By by) {
        text = AutomationUtils.getTestData(text);
        WebElement we = waitForPresenceOfElementLocated(by);
        we.clear();
        we.sendKeys(text);
        takeScreenShot();
    }

    public void typeByResourceId(String text, String resourceId) {
        text = AutomationUtils.getTestData(text);
        // Only the typed text is resolved through getTestData; the resourceId is used exactly as
        // given, in a partial-match locator.
        WebElement we = waitForPresenceOfElementLocated(By.xpath("//*[contains(@resource-id, '" + resourceId + "')]"));
        we.clear();
        we.sendKeys(text);
        takeScreenShot();
    }

    public void typeByText(String text) {
        text = AutomationUtils.getTestData(text);
        // The element is located by a name attribute that contains the same resolved text that is
        // then typed into it, after the field is cleared.
        WebElement we = waitForPresenceOfElementLocated(By.xpath("//*[contains(@name, '" + text + "')]"));
        we.clear();
        we.sendKeys(text);
        takeScreenShot();
    }

    public String getText(By by, String sessionId) {
        WebElement we = waitForPresenceOfElementLocated(by);
        takeScreenShot();
        // Stores the text under sessionId in the shared test context before returning it, so later
        // steps can read the value by that key.
        AutomationUtils.getTestContext().put(sessionId, we.getText());
        return we.getText();
    }

    public String getTextByResourceId(String sessionId, String resourceId) {
        // This lookup and the verify methods below match resource-id exactly, unlike the contains
        // match used by the click and type helpers.
        WebElement we = waitForPresenceOfElementLocated(AppiumBy.xpath("//*[@resource-id='" + resourceId + "']"));
        takeScreenShot();
        AutomationUtils.getTestContext().put(sessionId, we.getText());
        return we.getText();
    }

    public void verifyText(By by, String expectedText) {
        String actualText = null;
        // Tries up to 5 times, pausing 1 second after each mismatch. Each attempt can also wait up
        // to 16 seconds for presence, so a missing element can take about 80 seconds before
        // failing. The assertion compares the values from the last attempt, and the screenshot is
        // taken only if it passes.
        for (int i = 0; i < 5; i++) {
            WebElement we = waitForPresenceOfElementLocated(by);
            expectedText = AutomationUtils.getTestData(expectedText);
            actualText = we.getText();
            if (actualText.equals(expectedText))
                break;
            getMobileActions().waitForSeconds(1L);
        }

        Assert.assertEquals("Text not matched", expectedText, actualText);
        takeScreenShot();
    }

    public void verifyTextByResourceId(String expectedText, String resourceId) {
        String actualText = null;
        for (int i = 0; i < 5; i++) {
            WebElement we = waitForPresenceOfElementLocated(AppiumBy.xpath("//*[@resource-id='" + resourceId + "']"));
            expectedText = AutomationUtils.getTestData(expectedText);
            actualText = we.getText();
            if (actualText.equals(expectedText))
                break;
            getMobileActions().waitForSeconds(1L);
        }
        Assert.assertEquals("Text not matched", expectedText, actualText);
        takeScreenShot();
    }

    public void takeScreenShot() {
        // Screenshots are grouped per driver session, and the millisecond timestamp keeps each
        // file name distinct within that folder. A copy failure is printed, not thrown, so the
        // step continues.
        String folderName = appiumDriver.getSessionId().toString();
        File SrcFile = appiumDriver.getScreenshotAs(OutputType.FILE);
        File DestFile = new File(Constant.UI_SCREEN_SHOT_PATH + folderName + "/" + System.currentTimeMillis() + ".png");
        try {
            FileUtils.copyFile(SrcFile, DestFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void failedPageScreenShot(String scenarioName) {
        File SrcFile = appiumDriver.getScreenshotAs(OutputType.FILE);
        // The folder here is the scenario name rather than the session id, and the "-FailedPage"
        // suffix separates these files from the per-step screenshots.
        File DestFile = new File(Constant.UI_SCREEN_SHOT_PATH + scenarioName + "/" + System.currentTimeMillis() + "-FailedPage.png");
        try {
            FileUtils.copyFile(SrcFile, DestFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void scrollToElementByText(String text) {
        text = AutomationUtils.getTestData(text);
        // Uses Android UIAutomator, so it works only on Android sessions. The text match is exact,
        // and it scrolls the first scrollable container until the element with that text is in
        // view.
        getMobileActions().appiumDriver.findElement(AppiumBy.androidUIAutomator(
                "new UiScrollable(new UiSelector().scrollable(true)).scrollIntoView(text(\"" + text + "\"));"));
    }

    public void scrollToElementView(By by) {
        // Performs a single lookup and does not scroll explicitly; any scrolling is left to the
        // driver. If the element is not found, findElement throws NoSuchElementException.
        getMobileActions().appiumDriver.findElement(by);
    }

    public void scrollToElementViewByResourceId(String resourceId) {
        getMobileActions().appiumDriver.findElement(AppiumBy.xpath("//*[@resource-id='" + resourceId + "']"));
    }

    public void verifyVisibilityOfWebElement(By by) {
        // The visibility wait already requires the element to be displayed, so a hidden element
        // fails through a wait timeout before the assertion runs.
        WebElement we = getMobileActions().waitForVisibilityOfElementLocated(by);
        Assert.assertTrue("WebElement should be visible : " + by.toString(), we.isDisplayed());
    }

    public void verifyVisibilityOfWebElement(String resourceId) {
        WebElement we = getMobileActions().waitForVisibilityOfElementLocated(AppiumBy.xpath("//*[@resource-id='" + resourceId + "']"));
        Assert.assertTrue("WebElement should be visible : ", we.isDisplayed());
    }

    public void verifyDisabilityOfElement(By by) {
        // Waits for visibility first, so the element must be shown before it can be asserted as
        // not enabled.
        WebElement we = getMobileActions().waitForVisibilityOfElementLocated(by);
        Assert.assertFalse("WebElement should be disable : " + by.toString(), we.isEnabled());
    }

    public void verifyDisabilityOfElement(String resourceId) {
        WebElement we = getMobileActions().waitForVisibilityOfElementLocated(AppiumBy.xpath("//*[@resource-id='" + resourceId + "']"));
        Assert.assertFalse("WebElement should be disable : ", we.isEnabled());
    }

    public void verifyPresenceOfElement(By by) {
        WebElement we = waitForPresenceOfElementLocated(by);
        if (!we.isDisplayed()) {
            Assert.fail("Element in not present " + by.toString());
        }
    }

    public void verifyPresenceOfElement(String resourceId) {
        WebElement we = waitForPresenceOfElementLocated(AppiumBy.xpath("//*[@resource-id='" + resourceId + "']"));
        if (!we.isDisplayed()) {
            Assert.fail("Element in not present ");
        }
    }

    public void verifyAbsenceOfElement(By by) {
        // A fixed 2-second pause lets the screen settle, followed by a single lookup with no
        // retry. The check passes when the element is missing or present but hidden, and fails
        // only when it is displayed.
        getMobileActions().waitForSeconds(2);
        try {
            WebElement we = getMobileActions().appiumDriver.findElement(by);
            if (we.isDisplayed()) {
                Assert.fail("WebElement should not be present on the page : " + by.toString());
            }
        } catch (NoSuchElementException e) {
            log.info("Element is not present");
        }
    }

    public void verifyAbsenceOfElement(String resourceId) {
        getMobileActions().waitForSeconds(2);
        try {
            WebElement we = getMobileActions().appiumDriver.findElement(AppiumBy.xpath("//*[@resource-id='" + resourceId + "']"));
            if (we.isDisplayed()) {
                Assert.fail("WebElement should not be present on the page : ");
            }
        } catch (NoSuchElementException e) {
            log.info("Element is not present");
        }
    }
}
